/*
 * Shows one area, found by the "groupId" extra, in one of two modes chosen by
 * MainZigActivity.editMode when the screen is created. In view mode it lists the area's member
 * devices from AreaDetails, turns the whole group on or off, and toggles single devices when their
 * row is tapped. In edit mode it lists every light, dimmer, switch and socket, records check
 * changes as pending additions and removals against the stored member uids, and applies them on
 * save. Edit mode also adds a rename header and a timer link that opens ZigTimerActivity.
 */
package com.eltezo.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltezo.app.adapter.AreaAcAdapter;
import com.eltezo.app.bean.AreaDetails;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域
 */
public class ZigAreaActivity extends AppCompatActivity {
    private static final String TAG = "ZigAreaActivity";
    private RecyclerView rv_zig_area;
    private GroupInfo groupInfo;
    /**
     * Local on/off for the group switch; it starts at 0 on every open and is not read from the
     * devices.
     */
    private byte groupState = 0x00;
    private List<DeviceInfo> deviceList;
    private AreaAcAdapter adapter;
    private AreaDetails details;
    /**
     * Uids of the area's current members, the baseline that checkbox changes are measured against.
     */
    private int[] uidArray;
    /**
     * These two lists are created only in edit mode, the only mode in which the save button that
     * reads them is visible.
     */
    private List<DeviceInfo> removeUidList;
    private List<DeviceInfo> addUidList;
    private TextView tv_head_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_zig);
        // The id must match a group in groupInfoList; otherwise groupInfo stays null and
        // initData's getGroupId call throws.
        short groupId = getIntent().getShortExtra("groupId", (short) 0);
        // The loop does not break, so if two groups share the id the last one wins.
        for (GroupInfo groupInfo1 : MainApplication.zigData.groupInfoList) {
            if (groupInfo1.getGroupId() == groupId) {
                groupInfo = groupInfo1;
            }
        }
        initData();
        intView();
        dealItemClick();

    }

    private void initData() {
        deviceList = new ArrayList<>();
        // The area's details must already be in areaDetailsMap under this group id.
        details = MainApplication.zigData.areaDetailsMap.get(groupInfo.getGroupId());
        uidArray = details.getDeviceUid();
        // 判断是否是编辑
        if (!MainZigActivity.editMode) {
            // Rows follow uidArray order; the first device with each uid is taken, and a uid with
            // no matching device is skipped.
            for (int anUidArray : uidArray) {
                for (DeviceInfo deviceInfo : MainApplication.zigData.deviceInfoList) {
                    if (deviceInfo.getUId() == anUidArray) {
                        deviceList.add(deviceInfo);
                        break;
                    }
                }
            }
        } else {
            // In edit mode all candidate devices are listed so that non-members can be checked in.
            addUidList = new ArrayList<>();
            removeUidList = new ArrayList<>();
            List<DeviceInfo> allList = MainApplication.zigData.deviceInfoList;
            for (DeviceInfo device : allList) {
                int iconType = device.getIconType();
                if (iconType == R.drawable.zig_device_light
                        || iconType == R.drawable.zig_device_light_dimmer
                        || iconType == R.drawable.zig_device_switch
                        || iconType == R.drawable.zig_device_socket) {
                    deviceList.add(device);
                }
            }
        }
    }

    private void intView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        TextView tv_title = (TextView) findViewById(R.id.smart_title);
        if (MainZigActivity.editMode) {
            tv_title.setText(R.string.zig_area_edit);
        } else {
            tv_title.setText(groupInfo.getGroupName());
        }

        Button btn = (Button) findViewById(R.id.btn_smart);
        btn.setBackgroundResource(R.drawable.zig_save);
        btn.setOnClickListener(v -> {

            // 删除
            for (DeviceInfo deviceInfo : removeUidList) {
                Constant.mSerial.deleteDeviceFromGroup(deviceInfo, groupInfo);
                /***
                 *  如果没有添加, 刷新列表
                 */
                if (addUidList.isEmpty()) {
                    Constant.mSerial.getGroupMember(groupInfo.getGroupId(), null);
                }
            }
            // 添加
            for (DeviceInfo deviceInfo : addUidList) {
                Constant.mSerial.addDeviceToGroup(deviceInfo, groupInfo);
            }
            // The screen closes right away without waiting for any reply.
            finish();
        });

        /***
         * 区域 控制
         */
        ImageView img_zig_area_switch = (ImageView) findViewById(R.id.img_zig_area_switch);
        TextView tv_zig_area_timer = (TextView) findViewById(R.id.tv_zig_area_timer);

        if (MainZigActivity.editMode) {
            // 编辑模式
            btn.setVisibility(View.VISIBLE);
            img_zig_area_switch.setVisibility(View.GONE);
            tv_zig_area_timer.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
            img_zig_area_switch.setVisibility(View.VISIBLE);
            tv_zig_area_timer.setVisibility(View.GONE);
        }

        img_zig_area_switch.setOnClickListener(v -> {
            // 更改区域状态
            groupState = (byte) (1 - groupState);
            // A final copy freezes the value for the worker thread, since another click may change
            // groupState before it runs.
            final byte sendState = groupState;
            new Thread(() -> Constant.mSerial.setGroupState(groupInfo.getGroupId() , sendState)).start();
            // 更改图标
            img_zig_area_switch.setImageResource(groupState == 0x01 ? R.drawable.air_kongtiao_switch_open : R.drawable.air_kongtiao_switch);
            // 更改列表中 里面所有设备的状态
            for (DeviceInfo deviceInfo : deviceList) {
                // Every listed device's local state is set to match at once, and the adapter
                // redraws; nothing waits for a device reply.
                deviceInfo.setDeviceState(groupState);
            }
            adapter.notifyDataSetChanged();
        });

        // The timer screen receives "area" as its type and the GroupInfo under "area".
        tv_zig_area_timer.setOnClickListener(v -> {
            Intent intent = new Intent(this, ZigTimerActivity.class);
            intent.putExtra("type", "area");
            intent.putExtra("area", groupInfo);
            startActivity(intent);
        });


        rv_zig_area = (RecyclerView) findViewById(R.id.rv_zig_area);

        rv_zig_area.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_zig_area.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new AreaAcAdapter(R.layout.activity_zig_area_item, deviceList);
        adapter.setUidArray(uidArray);
        if (MainZigActivity.editMode) {
            // The rename header exists only in edit mode.
            adapter.addHeaderView(initHeaderView());
        }
        rv_zig_area.setAdapter(adapter);
    }

    public View initHeaderView() {
        View headView = getLayoutInflater().inflate(R.layout.rv_header_edit, null);
        // Kept in a field so the rename dialog can update the header text.
        tv_head_name = (TextView) headView.findViewById(R.id.tv_zig_head_name);
        tv_head_name.setText(groupInfo.getGroupName());
        headView.findViewById(R.id.img_zig_dname_head_edit).setOnClickListener(v -> {
            editDeviceName(groupInfo);
        });
        return headView;
    }

    public void dealItemClick() {

        // Four checkbox cases: a member checked again is taken off the pending removals, a member
        // unchecked is queued for removal, a non-member checked is queued for addition, and a
        // non-member unchecked is taken off the pending additions. For example, unchecking member
        // uid 5 queues its removal, and checking it again cancels that removal.
        adapter.setOnItemChildClickListener((adapter, view, i) -> {
            DeviceInfo deviceInfo = deviceList.get(i);
            if (view.getId() == R.id.cb_zig_area_select) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_zig_area_select);
                int uId = deviceInfo.getUId();
                if (cb.isChecked()) {
                    // 判断是否是当前区域
                    if (uidIsContain(uId)) {
                        removeUidList.remove(deviceInfo);
                    } else {
                        // 添加到待添加的集合中
                        addUidList.add(deviceInfo);
                    }
                } else {
                    // 判断是否是当前区域
                    if (uidIsContain(uId)) {
                        removeUidList.add(deviceInfo);
                    } else {
                        // 从待添加的集合中 清除
                        addUidList.remove(deviceInfo);
                    }
                }
            } else {
                // 更改图标
                // 更改 当前设别的状态并发送给设备
                int changeState = 1 - deviceInfo.getDeviceState();
                Constant.mSerial.setDeviceState(deviceInfo, changeState);
                deviceInfo.setDeviceState((byte) changeState);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_zig_area_switch);
                imageView.setBackgroundResource(changeState == 1 ? R.drawable.smart_kai_03 : R.drawable.smart_guan_03);
            }
        });
    }

    /**
     * Linear scan of the member uids.
     */
    private boolean uidIsContain(int uid) {
        for (int anUidArray : uidArray) {
            if (uid == anUidArray) {
                return true;
            }
        }
        return false;
    }


    private void editDeviceName(GroupInfo device) {

        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View root = this.getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);

        TextView tv_dialog_old = (TextView) root.findViewById(R.id.tv_zig_dialog_old_name);
        tv_dialog_old.setText(R.string.zig_dialog_area_old);
        TextView tv_dialog_new = (TextView) root.findViewById(R.id.tv_zig_dialog_new_name);
        tv_dialog_new.setText(R.string.zig_dialog_area_new);

        TextView tv_old_name = (TextView) root.findViewById(R.id.tv_zig_edit_old_name);

        tv_old_name.setText(device.getGroupName());
        EditText tv_new_name = (EditText) root.findViewById(R.id.tv_zig_edit_new_name);
        root.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            String newName = tv_new_name.getText().toString().trim();
            // The trimmed text is sent as String.getBytes() output in the platform default charset
            // on a worker thread, while the local GroupInfo and the header change at once.
            new Thread(() -> Constant.mSerial.changeGroupName(device.getGroupId(), newName.getBytes())).start();
            device.setGroupName(newName);
            tv_head_name.setText(newName);
            dialog.dismiss();
        });

        root.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(root);
        dialog.show();
        // The soft keyboard is toggled 100 ms after show, once the dialog is on screen.
        new Handler().postDelayed(() -> {
            InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 100);
    }
}
