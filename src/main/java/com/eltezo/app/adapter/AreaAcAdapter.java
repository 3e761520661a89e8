/*
 * Binds DeviceInfo rows for an area list in two modes chosen by the static
 * MainZigActivity.editMode. In edit mode it shows a checkbox ticked from uidArray; otherwise it
 * shows an on/off switch image. Each visible control forwards its clicks to the child-click
 * listener.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;

import java.util.List;

public class AreaAcAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder>{

    public AreaAcAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceInfo> data) {
        super(layoutResId, data);
    }

      /**
       * Uids of the selected devices, read only in edit mode. After calling setUidArray, a refresh
       * is needed before the rows show the new state.
       */
      private int[] uidArray=null;

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        // editMode is read when a row is bound, so switching modes only changes rows that are
        // bound again.
        if(MainZigActivity.editMode){
            // Boxes are checked only for uids in the array and cleared otherwise. A null array
            // leaves every box as it was.
            if(uidArray!=null) {
                helper.setChecked(R.id.cb_zig_area_select, false);
                for (int uid : uidArray) {
                    if (item.getUId() == uid) {
                        helper.setChecked(R.id.cb_zig_area_select, true);
                    }
                }
            }

                helper.setBackgroundRes(R.id.img_zig_icon_area_device, item.getIconType())
                        .setText(R.id.tv_zig_area_title_device, item.getDeviceName())
                        .setVisible(R.id.cb_zig_area_select, true)
                        .setVisible(R.id.img_zig_area_switch, false)
                        .addOnClickListener(R.id.cb_zig_area_select);
        }else{
            // Device state 1 shows smart_kai_03; any other state shows smart_guan_03.
            helper.setBackgroundRes(R.id.img_zig_icon_area_device, item.getIconType())
                    .setText(R.id.tv_zig_area_title_device, item.getDeviceName())
                    .addOnClickListener(R.id.img_zig_area_switch)
                    .setVisible(R.id.img_zig_area_switch,true)
                    .setVisible(R.id.cb_zig_area_select, false)
                    .setBackgroundRes(R.id.img_zig_area_switch,item.getDeviceState() == 1 ? R.drawable.smart_kai_03 : R.drawable.smart_guan_03);
        }

    }

    public void setUidArray(int[] uidArray){
        this.uidArray=uidArray;
    }


}
