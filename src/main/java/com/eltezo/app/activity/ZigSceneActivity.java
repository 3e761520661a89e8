/*
 * Edits which devices belong to one scene and can rename it. The scene is picked by the "sceneId"
 * extra. initData collects the eligible devices and the scene's current member uids, and initView
 * binds them to a checkbox list. Ticking and unticking rows only fills two pending lists, one to
 * add and one to remove relative to the stored membership. Commands go out only when the save
 * button is pressed, after which the screen closes. Tapping a row elsewhere opens
 * LightSceneActivity for that device, and the timer link opens ZigTimerTaskActivity for the scene.
 */
package com.eltezo.app.activity;

import android.app.Dialog;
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
import android.widget.TextView;

import com.eltezo.app.adapter.SceneAcAdapter;
import com.eltezo.app.bean.SceneDetails;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.SenceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.smarthome.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景设备管理
 */
public class ZigSceneActivity extends AppCompatActivity {
    private final static String TAG = "ZigSceneActivity";
    private SenceInfo senceInfo;
    private List<DeviceInfo> deviceList;
    private SceneAcAdapter adapter;
    private RecyclerView rv_zig_scene;
    private SceneDetails details;
    /**
     * Member uids of the scene as stored when the screen opened. It is the baseline that both
     * pending lists are measured against.
     */
    private int[] uidArray;
    /**
     * Ticked devices that were not members at open; each is sent as an add command on save.
     */
    private List<DeviceInfo> addUidList;
    /**
     * Unticked devices that were members at open; each is sent as a delete command on save.
     */
    private List<DeviceInfo> removeUidList;
    private TextView tv_head_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        short sceneId = getIntent().getShortExtra("sceneId", (short) 0);
        // The loop does not break, so if two scenes share the id, the later one in the list wins.
        for (SenceInfo senceInfo : MainApplication.zigData.sceneInfoList) {
            if (senceInfo.getSenceId() == sceneId) {
                this.senceInfo = senceInfo;
            }
        }
        // initData must run before initView, because the adapter is built from deviceList and
        // uidArray.
        initData();
        initView();
        dealItemClick();
    }

    private void initView() {
        findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.smart_title)).setText(R.string.zig_scene_edit);
        findViewById(R.id.tv_zig_scene_timer).setOnClickListener(v -> {
            Intent intent = new Intent(ZigSceneActivity.this, ZigTimerTaskActivity.class);
            intent.putExtra("scene", senceInfo);
            startActivity(intent);
        });

        Button button = (Button) findViewById(R.id.btn_smart);
        button.setBackgroundResource(R.drawable.zig_save);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // 设备加入这个情景
            for (DeviceInfo item : addUidList) {
                // Each pending device is added by scene name, uid and device id; the remaining
                // arguments are fixed at 1 followed by zeros.
                Constant.mSerial.addDeviceToSence(senceInfo.getSenceName(), item.getUId(), item.getDeviceId(), (byte) 1, (byte) 0, (byte) 0, (byte) 0, 0, (byte) 0);
            }
            // 设备移出这个情景
            for (DeviceInfo item : removeUidList) {
                Constant.mSerial.deleteSenceMember(senceInfo.getSenceName(), item.getUId());
            }

            // A details refresh is requested only when the save removed devices and added none.
            if (addUidList.isEmpty() && !removeUidList.isEmpty()) {
                Constant.mSerial.getSenceDetails(senceInfo.getSenceId(), senceInfo.getSenceName());
            }

            finish();
        });

        rv_zig_scene = (RecyclerView) findViewById(R.id.rv_zig_scene);
        rv_zig_scene.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rv_zig_scene.addItemDecoration(new SpaceItemDecoration(this, 0));
        adapter = new SceneAcAdapter(R.layout.activity_zig_scene_item, deviceList);
        // The adapter receives the baseline membership alongside the full device list.
        adapter.setUidArray(uidArray);
        // MainZigActivity.editMode is read once, at view creation, to decide whether the rename
        // header is shown.
        if (MainZigActivity.editMode) {
            adapter.addHeaderView(initHeaderView());
        }
        rv_zig_scene.setAdapter(adapter);
    }

    public View initHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.rv_header_edit, null);
        tv_head_name = (TextView) headerView.findViewById(R.id.tv_zig_head_name);
        tv_head_name.setText(senceInfo.getSenceName());
        headerView.findViewById(R.id.img_zig_dname_head_edit).setOnClickListener(v -> editDeviceName(senceInfo));
        return headerView;
    }

    private void dealItemClick() {
        adapter.setOnItemChildClickListener((adapter, view, pos) -> {

            DeviceInfo device = deviceList.get(pos);
            if (view.getId() == R.id.cb_zig_select) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_zig_select);
                int uid = device.getUId();
                // Ticking a member cancels a pending removal, while ticking a non-member queues an
                // add. Unticking a member queues a removal, while unticking a non-member cancels a
                // pending add. For example, unticking member uid 5 puts it in removeUidList, and
                // ticking it again takes it back out, leaving no change.
                if (checkBox.isChecked()) {
                    if (uidIsContain(uid)) {
                        removeUidList.remove(device);
                    } else {
                        addUidList.add(device);
                    }
                } else {
                    if (uidIsContain(uid)) {
                        removeUidList.add(device);
                    } else {
                        addUidList.remove(device);
                    }
                }

            } else {
                // Any other child view of the row opens the light scene screen for this device,
                // passing the scene name, scene id and device uid.
                Intent intent = new Intent(ZigSceneActivity.this, LightSceneActivity.class);
                intent.putExtra("sceneName", senceInfo.getSenceName());
                intent.putExtra("sceneId", senceInfo.getSenceId());
                intent.putExtra("deviceUid", device.getUId());
                startActivity(intent);
            }
        });
    }

    /**
     * A linear scan of uidArray, which is the membership as loaded in initData.
     */
    private boolean uidIsContain(int uId) {
        for (int i : uidArray) {
            if (uId == i) {
                return true;
            }
        }
        return false;
    }

    private void initData() {
        addUidList = new ArrayList<>();
        removeUidList = new ArrayList<>();
        deviceList = new ArrayList<>();
        for (DeviceInfo device : MainApplication.zigData.deviceInfoList) {
            int drawableId = device.getIconType();
            // Devices are filtered by their icon drawable id, so only rows with the light, dimmer,
            // switch or socket icon are offered.
            if (drawableId == R.drawable.zig_device_light || drawableId == R.drawable.zig_device_light_dimmer || drawableId == R.drawable.zig_device_switch || drawableId == R.drawable.zig_device_socket) {
                deviceList.add(device);
            }
        }
        // Membership comes from sceneDetailsMap, keyed by scene id.
        details = MainApplication.zigData.sceneDetailsMap.get(senceInfo.getSenceId());
        uidArray = details.getuId();
    }

    /**
     * On confirm, sends the trimmed new name to the controller, then writes it into the shared
     * SenceInfo object and the header text, so other screens holding that object see the new name.
     */
    private void editDeviceName(final SenceInfo senceInfo) {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);
        TextView title1 = (TextView) view.findViewById(R.id.tv_zig_dialog_old_name);
        TextView title2 = (TextView) view.findViewById(R.id.tv_zig_dialog_new_name);
        title1.setText(R.string.zig_dialog_area_old);
        title2.setText(R.string.zig_dialog_area_new);
        TextView oldName = (TextView) view.findViewById(R.id.tv_zig_edit_old_name);
        oldName.setText(senceInfo.getSenceName());
        final EditText newName = (EditText) view.findViewById(R.id.tv_zig_edit_new_name);
        view.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            String strNew = newName.getText().toString().trim();
            Constant.mSerial.ChangeSceneName(senceInfo.getSenceId(), strNew);
            senceInfo.setSenceName(strNew);
            tv_head_name.setText(strNew);
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
        // Toggles the soft keyboard 100 ms after show(), so the toggle happens once the dialog is
        // on screen.
        new Handler().postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }, 100);
    }
}
