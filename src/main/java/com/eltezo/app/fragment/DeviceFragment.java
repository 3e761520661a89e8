/*
 * Shows the shared device list from MainApplication.zigData in a four-column grid and turns taps
 * into device actions. The adapter is bound to deviceInfoList itself, and the click handlers index
 * into that same list by position, so every change made here is followed by notifyDataSetChanged.
 * A tap is routed first by profile id and then by device id. Outside MainZigActivity.editMode it
 * either toggles a device's on/off state through Constant.mSerial or opens a detail activity. In
 * edit mode it opens a rename dialog or LightActivity instead. A long press opens a delete
 * confirmation, and notifyDataSetChange lets other code redraw the grid.
 */
package com.eltezo.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltezo.app.activity.LightActivity;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.app.activity.SceneSwitchDeviceActivity;
import com.eltezo.app.activity.ZigSensorActivity;
import com.eltezo.app.activity.ZigSensorHumiActivity;
import com.eltezo.app.activity.ir.OptionActivity;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETInfo;
import com.eltezo.app.bean.ir.ETPage;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MyLog;
import com.smarthome.view.SpaceItemDecoration;

import java.io.File;

public class DeviceFragment extends BaseFragment {
    private static final String TAG = "DeviceFragment";
    private RecyclerView rv_zig_device;
    /**
     * Holds a reference to the shared deviceInfoList rather than a copy, so additions and removals
     * made anywhere show up only after notifyDataSetChanged.
     */
    private BaseQuickAdapter<DeviceInfo, BaseViewHolder> adapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.fragment_zig_device_item, MainApplication.zigData.deviceInfoList) {
        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {
            int iconType = item.getIconType();
            // The icon type holds a drawable resource id and is used directly as the icon
            // background. Only these four icon types get the on/off switch button.
            boolean is_light = iconType == R.drawable.zig_device_light ||
                    iconType == R.drawable.zig_device_switch ||
                    iconType == R.drawable.zig_device_socket ||
                    iconType == R.drawable.zig_device_light_dimmer;

            // The switch is drawn as on only when the state is exactly 1. Edit-icon visibility is
            // read from the static edit-mode flag at bind time, so changing that flag needs a
            // rebind to take effect.
            helper.setText(R.id.tv_zig_title_device, item.getDeviceName())
                    .setBackgroundRes(R.id.img_zig_icon_device, iconType)
                    .setBackgroundRes(R.id.img_zig_switch,
                            item.getDeviceState() == 1 ? R.drawable.zig_device_switch_btn_on : R.drawable.zig_device_switch_btn_off)
                    .setVisible(R.id.img_zig_edit, MainZigActivity.editMode)
                    .setVisible(R.id.img_zig_switch, is_light);
        }


    };

    public static DeviceFragment newInstance() {
        Bundle args = new Bundle();
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "deviceFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_device_zig, null);
        rv_zig_device = (RecyclerView) view.findViewById(R.id.rv_zig_device);
        rv_zig_device.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Converts 5dp of spacing to pixels for the screen density; at density 2.0 that gives 10
        // px.
        rv_zig_device.addItemDecoration(new SpaceItemDecoration((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))));
        rv_zig_device.setAdapter(adapter);
        dealItemClick();
        return view;
    }

    private void dealItemClick() {
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            // The position is used against the shared list directly, which is only correct because
            // the adapter's data is that same list.
            DeviceInfo deviceInfo = MainApplication.zigData.deviceInfoList.get(position);
            short profileId = deviceInfo.getProfileId();
            short deviceId = deviceInfo.getDeviceId();

            // A device with status 0 is blocked with an offline toast. Device ids 1026 and 770 are
            // exempt and go on to their handlers even when the status is 0.
            if (deviceInfo.getDeviceStatus() == 0 && (deviceId != 1026 && deviceId != 770)) {
                BaseMethod.showToast(deviceInfo.getDeviceName() + getString(R.string.zig_dev_off_line), getActivity());
                return;
            }

            if (profileId == 260) {

                // Ids 0, 2 and 9 go to dealDevice with type 1. The later group of ids uses type 2.
                // The type only matters in edit mode, where it is passed to LightActivity.
                if (deviceId == 0 || deviceId == 2 || deviceId == 9) {
                    dealDevice(deviceInfo, view, 1);

                } else if (deviceId == 4) {
                    if (MainZigActivity.editMode) {
                        editDeviceName(deviceInfo);
                    } else {
                        // Unlike the other screens, this one receives the whole DeviceInfo object
                        // as an extra rather than just its uid.
                        Intent intent = new Intent(getActivity(), SceneSwitchDeviceActivity.class);
                        intent.putExtra("deviceInfo", deviceInfo);
                        startActivity(intent);
                    }

                } else if (deviceId == 10 || deviceId == 81 || deviceId == 514) {
                    // no action for these devices

                } else if (deviceId == 256
                        || deviceId == 257
                        || deviceId == 258
                        || deviceId == 544
                        || deviceId == 528) {
                    dealDevice(deviceInfo, view, 2);

                } else if (deviceId == 353) {
                    if (MainZigActivity.editMode) {
                        editDeviceName(deviceInfo);
                        return;
                    }
                    // The page object is created once and backed by xml.db in the app's files
                    // directory. Later taps reuse it, but load() runs on every tap.
                    if (ETGlobal.mPage == null) {
                        ETGlobal.mPage = new ETPage(getActivity(), new ETInfo(), getActivity().getApplicationContext().getFilesDir().getPath() + File.separator + "xml.db");
                    }
                    ETGlobal.mPage.load();
                    // OptionActivity gets the selected device through this shared field rather
                    // than an intent extra, so the field must be set before startActivity.
                    MainApplication.zigData.mCurrentDeviceInfo = deviceInfo;
                    Intent intent = new Intent(getActivity(), OptionActivity.class);
                    startActivity(intent);

                } else if (deviceId == 770) {
                    if (MainZigActivity.editMode) {
                        editDeviceName(deviceInfo);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ZigSensorHumiActivity.class);
                    intent.putExtra("deviceUid", deviceInfo.getUId());
                    startActivity(intent);

                } else if (deviceId == 1026) {
                    short zigZoneType = deviceInfo.getZoneType();
                    // Only these zone types respond. A 1026 device with any other zone type does
                    // nothing on tap, in edit mode as well.
                    if (zigZoneType == 13
                            || zigZoneType == 21
                            || zigZoneType == 40
                            || zigZoneType == 42
                            || zigZoneType == 43
                            || zigZoneType == 44) {
                        if (MainZigActivity.editMode) {
                            editDeviceName(deviceInfo);
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ZigSensorActivity.class);
                        intent.putExtra("deviceUid", deviceInfo.getUId());
                        startActivity(intent);
                    }
                } else {
                    // An unrecognised device id under this profile shows both ids in a toast.
                    BaseMethod.showToast("profiledId:" + profileId + "...deviceId:" + deviceId, getActivity());
                }

            } else if (profileId == -16290) {
                // Under this profile every accepted id uses type 2. Taps on devices with any
                // profile other than these two do nothing.
                if (deviceId == 0
                        || deviceId == 256
                        || deviceId == 528
                        || deviceId == 544) {
                    dealDevice(deviceInfo, view, 2);
                } else {
                    BaseMethod.showToast("profiledId:" + profileId + "...deviceId:" + deviceId, getActivity());
                }
            }
        });

        adapter.setOnItemLongClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            DeviceInfo deviceInfo = MainApplication.zigData.deviceInfoList.get(position);

            dealDelete(deviceInfo, deviceInfo.getDeviceName());

            // Returning true consumes the long press, so the normal click handler does not also
            // run.
            return true;
        });
    }

    protected void dealDelete(DeviceInfo deviceInfo, String dName) {
        Dialog dialog = new Dialog(getActivity(), R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_zig_delete, null);
        TextView tv_zig_dialog_delete = (TextView) dialogView.findViewById(R.id.tv_zig_dialog_delete);
        tv_zig_dialog_delete.setText(dName);

        dialogView.findViewById(R.id.btn_zig_resume).setOnClickListener((View v) -> {
            // The delete command runs on a new thread. The local removal and redraw happen at once
            // on the UI thread, without waiting for the command's outcome.
            new Thread(() -> Constant.mSerial.deleteDevice(deviceInfo)).start();
            MainApplication.zigData.deviceInfoList.remove(deviceInfo);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Outside edit mode a tap toggles the device. In edit mode it opens LightActivity, passing the
     * type chosen by the click handler.
     */
    private void dealDevice(DeviceInfo deviceInfo, View v, int type) {
        boolean editMode = MainZigActivity.editMode;
        if (!editMode) {
            setDeviceState(deviceInfo, v);
        } else {
            startLightActivity(deviceInfo, type);
        }
    }

    private void setDeviceState(DeviceInfo deviceInfo, View v) {
        // abs(state - 1) swaps 1 and 0. Any other stored value, for example 3, becomes 2, which is
        // drawn as off because only 1 counts as on.
        byte deviceState = (byte) (Math.abs(deviceInfo.getDeviceState() - 1));
        // The command is sent first, then the cached state is updated. Only the tapped cell's
        // switch image is changed, so the rest of the grid is not rebound.
        Constant.mSerial.setDeviceState(deviceInfo, deviceState);
        deviceInfo.setDeviceState(deviceState);
        v.findViewById(R.id.img_zig_switch).setBackgroundResource(
                deviceState == 1 ? R.drawable.zig_device_switch_btn_on : R.drawable.zig_device_switch_btn_off);
    }

    private void startLightActivity(DeviceInfo deviceInfo, int type) {
        Intent intent = new Intent(getActivity(), LightActivity.class);
        intent.putExtra("deviceUid", deviceInfo.getUId());
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }

    private void editDeviceName(DeviceInfo deviceInfo) {
        Dialog dialog = new Dialog(getActivity(), R.style.CommonDialog);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_zig_edit_dname, null);
        TextView tv_zig_edit_old_name = (TextView) dialogView.findViewById(R.id.tv_zig_edit_old_name);
        tv_zig_edit_old_name.setText(deviceInfo.getDeviceName());
        EditText et_zig_edit_new_name = (EditText) dialogView.findViewById(R.id.tv_zig_edit_new_name);

        dialogView.findViewById(R.id.btn_zig_resume).setOnClickListener(v -> {
            String newName = et_zig_edit_new_name.getText().toString().trim();
            // getBytes() uses the platform default charset. A name that is empty after trimming is
            // still sent.
            int result = Constant.mSerial.ChangeDeviceName(deviceInfo, newName.getBytes());//设置名字
            // The local name and the grid change only when the call returns a positive result. The
            // dialog closes in either case.
            if (result > 0) {
                deviceInfo.setDeviceName(newName);
                adapter.notifyDataSetChanged();
            }
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.btn_zig_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(dialogView);
        dialog.show();

        // Toggles the soft keyboard 100 ms after show(), so that the toggle runs after the dialog
        // has been shown and the name field can be typed into.
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }, 100);
    }

    @Override
    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }
}
