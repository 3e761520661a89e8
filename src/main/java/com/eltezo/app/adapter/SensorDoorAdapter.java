/*
 * Shows each door sensor's name and open or closed state. The state comes from the lowest bit of
 * the device's sensor data.
 */
package com.eltezo.app.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;

import java.util.List;

public class SensorDoorAdapter  extends  BaseQuickAdapter<DeviceInfo, BaseViewHolder>{
    public SensorDoorAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        // The binary string is left-padded with '0' to 5 characters, or cut to its last 5, so
        // arr[4] is always the lowest bit. For example, 6 becomes "00110", which reads as closed,
        // and 13 becomes "01101", which reads as open.
        String out=Integer.toBinaryString(item.getSensordata());
        char[] arr={'0','0','0','0','0'};
        char[] word =out.toCharArray();
        if(word.length<5){
            for(int i=0;i<word.length;i++){
                arr[5-word.length+i]= word[i];
            }
        } else{
            out.getChars(word.length-5, word.length, arr, 0);
        }

        Integer state=Integer.parseInt("" + arr[4]);//传感器门的状态  1：开    0： 关

        helper.setText(R.id.tv_door_name,item.getDeviceName())
                .setText(R.id.tv_door_state,state==1?R.string.zig_sensor_door_open:R.string.zig_sensor_door_close);

    }
}
