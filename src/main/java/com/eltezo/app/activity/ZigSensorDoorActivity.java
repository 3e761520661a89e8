/*
 * Lists every door sensor, meaning devices with id 1026 and zone type 21, from
 * MainApplication.zigData. The list is redrawn whenever a SensorData event arrives between onStart
 * and onStop. Constant.SENSOR_DOOR_ALL stays true from onCreate until onDestroy.
 */
package com.eltezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.eltezo.app.adapter.SensorDoorAdapter;
import com.eltezo.app.busbean.SensorData;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigSensorDoorActivity extends AppCompatActivity {
    private RecyclerView rvSensorDoor;
    private SensorDoorAdapter adapter;
    private List<DeviceInfo> sensorDoorDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_sensor_door);
        Constant.SENSOR_DOOR_ALL = true;
        // initData must run before initView, because the adapter is constructed around the list it
        // fills.
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(ZigSensorDoorActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.SENSOR_DOOR_ALL = false;
    }

    private void initData() {
        // An existing list is cleared and refilled rather than replaced, so any adapter already
        // bound to it keeps seeing the same instance.
        if(sensorDoorDeviceInfo==null){
            sensorDoorDeviceInfo = new ArrayList<>();
        }else {
            sensorDoorDeviceInfo.clear();
        }
        for(DeviceInfo item:MainApplication.zigData.deviceInfoList){
            // Both conditions must hold; a zone 21 device with another device id is not listed.
            if(item.getDeviceId() == 1026 && item.getZoneType() == 21){
                sensorDoorDeviceInfo.add(item);
            }
        }
    }

    private void initView() {
        rvSensorDoor = findViewById(R.id.rv_zig_sensor_door_state);
        rvSensorDoor.setLayoutManager(new LinearLayoutManager(ZigSensorDoorActivity.this));
        rvSensorDoor.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new SensorDoorAdapter(R.layout.item_zig_sensor_door,sensorDoorDeviceInfo);
        rvSensorDoor.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataSensorData(SensorData bean){
        // The event's payload is not read. The rows rebind from the same DeviceInfo objects, so
        // they show whatever values those objects hold at that moment.
        adapter.notifyDataSetChanged();
    }

}
