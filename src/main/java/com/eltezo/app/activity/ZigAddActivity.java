/*
 * Lets the user name a new scene or area and pick lights, dimmers, switches and sockets from the
 * shared device list to put in it, with the "type" extra choosing scene or area. Save rejects an
 * empty or already used name. For a scene it sends one addDeviceToSence per checked device. For an
 * area it sends only addGroup, and the checked devices are added when a GroupInfo event arrives.
 * EventBus is registered only between onStart and onStop, and Constant.addNew is true for that
 * same span.
 */
package com.eltezo.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltezo.app.adapter.AddAcAdapter;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加逻辑
 */
public class ZigAddActivity extends BaseActivity {

    private static final String TAG = "ZigAddActivity";
    private RecyclerView rv_zig_area;
    private EditText et_name;
    private String type;
    /**
     * Compared with the "type" extra; any value other than SCENE is handled as an area.
     */
    public static String AREA = "areaEnter";
    public static String SCENE = "sceneEnter";
    /**
     * Holds the filtered candidates in adapter row order, so a click position indexes straight
     * into it.
     */
    private List<DeviceInfo> deviceList;
    private AddAcAdapter adapter;
    /**
     * Devices currently checked; checking adds one entry and unchecking removes the first equal
     * entry.
     */
    private List<DeviceInfo> addUidList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zig_add);
        // The extra must be present, because intView and the save click call equals on it.
        type = getIntent().getStringExtra("type");
        // Order matters: the adapter in intView is built from deviceList, and dealItemClick needs
        // that adapter.
        initData();
        intView();
        dealItemClick();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Constant.addNew = true;
        // Registered only while started, so a reply posted after onStop is not delivered to this
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.addNew = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 场景回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewSceneBack(SenceInfo senceInfo) {
        // Any SenceInfo event received while started hides the progress dialog and closes the
        // screen.
        hideDialog();
        finish();
    }

    /**
     * 区域 回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewAreaBack(GroupInfo groupInfo) {
        // 添加到区域
        for (DeviceInfo deviceInfo : addUidList) {
            // Membership is sent only now because addDeviceToGroup needs the GroupInfo that the
            // new area's reply carries.
            Constant.mSerial.addDeviceToGroup(deviceInfo, groupInfo);
        }
        hideDialog();
        finish();

    }

    private void initData() {
        deviceList = new ArrayList<>();
        addUidList = new ArrayList<>();
        List<DeviceInfo> allList = MainApplication.zigData.deviceInfoList;
        for (DeviceInfo device : allList) {
            int iconType = device.getIconType();
            // The icon drawable serves as the device kind, so only these four kinds can be chosen.
            if (iconType == R.drawable.zig_device_light
                    || iconType == R.drawable.zig_device_light_dimmer
                    || iconType == R.drawable.zig_device_switch
                    || iconType == R.drawable.zig_device_socket) {
                deviceList.add(device);
            }
        }

    }

    private void intView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        TextView tv_title = (TextView) findViewById(R.id.smart_title);
        tv_title.setText(type.equals(SCENE) ? R.string.zig_device_add_scene : R.string.zig_device_add_area);
        // 保存 名字
        et_name = (EditText) findViewById(R.id.tv_zig_add_name);
        Button btn = (Button) findViewById(R.id.btn_smart);
        btn.setBackgroundResource(R.drawable.zig_save);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty, e.g. "  " becomes "" and shows
            // the input prompt.
            String name = et_name.getText().toString().trim();
            // 判断名字冲突
            boolean isConflict = false;
            if (TextUtils.isEmpty(name)) {
                BaseMethod.showToast(R.string.zig_input_name, getApplicationContext());
            } else {
                if (type.equals(SCENE)) {
                    for (SenceInfo senceInfo : MainApplication.zigData.sceneInfoList) {
                        if (senceInfo.getSenceName().equals(name)) {
                            isConflict = true;
                        }
                    }
                } else {
                    for (GroupInfo groupInfo : MainApplication.zigData.groupInfoList) {
                        if (groupInfo.getGroupName().equals(name)) {
                            isConflict = true;
                        }
                    }
                }
                if (isConflict) {
                    BaseMethod.showToast(R.string.zig_name_has_save, getApplicationContext());
                } else {
                    // The progress dialog appears for every area, but for a scene only when at
                    // least one device is checked; a scene with none checked sends nothing and
                    // stays open.
                    if (!type.equals(SCENE) || !addUidList.isEmpty()) {
                        showProgress(R.string.waiting);
                    }
                    if (type.equals(SCENE)) {
                        // 添加到场景
                        for (DeviceInfo deviceInfo : addUidList) {
                            // One call per checked device, each carrying the entered scene name
                            // with that device's uid and device id.
                            Constant.mSerial.addDeviceToSence(name, deviceInfo.getUId(), deviceInfo.getDeviceId(), (byte) 1, (byte) 0, (byte) 0, (byte) 0, 0, (byte) 0);
                        }
                    } else {
                        // Only the name is sent here; devices follow in addNewAreaBack.
                        Constant.mSerial.addGroup(name);
                    }
                }
            }
        });

        rv_zig_area = (RecyclerView) findViewById(R.id.rv_zig_add);
        rv_zig_area.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_zig_area.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new AddAcAdapter(R.layout.activity_zig_area_item, deviceList);
        rv_zig_area.setAdapter(adapter);
    }

    public void dealItemClick() {
        adapter.setOnItemChildClickListener((adapter, view, i) -> {

            DeviceInfo deviceInfo = deviceList.get(i);

            if (view.getId() == R.id.cb_zig_area_select) {
                // The clicked view has this id itself, so findViewById returns it; isChecked
                // already holds the state after the click.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_zig_area_select);
                if (cb.isChecked()) {
                    // 添加到待添加的集合中
                    addUidList.add(deviceInfo);
                } else {
                    // 从待添加的集合中 清除
                    addUidList.remove(deviceInfo);
                }
            }

        });
    }
}
