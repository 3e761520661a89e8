/*
 * Binds DeviceInfo rows for a scene. Each row's checkbox is ticked when the device uid is in
 * uidArray. An edit icon appears only for ticked devices whose icon is the light drawable.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;

import java.util.List;

public class SceneAcAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    public SceneAcAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceInfo> data) {
        super(layoutResId, data);
    }

    private int[] uidArray=null;

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        boolean isShow=false;//判断编辑按钮是否显示
        // The checkbox is cleared first so a recycled row never keeps a tick from another device.
        helper.setChecked(R.id.cb_zig_select,false);
        if(uidArray !=null){
            for(int uid:uidArray){
                if(item.getUId() == uid){
                    helper.setChecked(R.id.cb_zig_select,true);
                    isShow=true;
                }
            }
        }

        // For example, a ticked device with the light icon shows the edit icon. A ticked device
        // with any other icon, or an unticked one, does not.
        helper.setBackgroundRes(R.id.img_zig_icon_scene_device, item.getIconType())
                .setText(R.id.tv_zig_title_device, item.getDeviceName())
                .addOnClickListener(R.id.img_zig_edit)
                .addOnClickListener(R.id.cb_zig_select)
                .setVisible(R.id.img_zig_edit,  isShow&&( item.getIconType()==R.drawable.zig_device_light))
        ;

    }

    public void setUidArray(int[] uidArray){
        this.uidArray=uidArray;
    }


}
