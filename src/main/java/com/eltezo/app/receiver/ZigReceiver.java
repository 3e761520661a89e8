/*
 * Receives device-control callback broadcasts and folds them into the shared ZigData held by
 * MainApplication, or relays them to the UI through the default EventBus. onReceive reads the TYPE
 * extra and dispatches on it. Device, scene and group records are upserted by id into their lists
 * through dealDevice, dealScene and dealGroup. Scene and group details go into sparse arrays keyed
 * by id, while hue, bind and sensor reports become bus events. New scenes and groups also trigger
 * a detail request through Constant.mSerial, and static flags in Constant decide which additions
 * are announced on the bus.
 */
package com.eltezo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltezo.app.bean.AreaDetails;
import com.eltezo.app.bean.SceneDetails;
import com.eltezo.app.busbean.DeviceHueSat;
import com.eltezo.app.busbean.SceneSwitchBind;
import com.eltezo.app.busbean.SensorData;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GatewayInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZigReceiver extends BroadcastReceiver {

    private static final String TAG = "ZigReceiver";
    /**
     * Context of the latest onReceive call, kept so dealScene can load the localized names of its
     * two built-in scenes.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before dispatch because dealScene reads this field rather than taking the context
        // as a parameter.
        this.context = context;
        String broadCastAction = intent.getAction();
        // Only this one broadcast action is handled; the specific event comes from the TYPE extra,
        // and a type matching no case does nothing.
        if (broadCastAction.equals(Constant.ACTION_CALLBACK)) {
            String action = intent.getStringExtra(Constant.TYPE);
            switch (action) {
                case Constant.ACTION_NEW_DEVICE:
                    DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
                    dealDevice(deviceInfo);
                    break;

                case Constant.ACTION_NEW_SCENE:
                    SenceInfo senceInfo = (SenceInfo) intent.getSerializableExtra("sceneInfo");
                    dealScene(senceInfo);
                    break;

                case Constant.ACTION_GET_GATEWAYINFO:
                    GatewayInfo gatewayInfo = (GatewayInfo) intent.getSerializableExtra("gatewayInfo");
                    // The gateway record is replaced outright and no event is posted, so readers
                    // must read zigData.gatewayInfo themselves.
                    MainApplication.zigData.gatewayInfo = gatewayInfo;
                    break;

                case Constant.ACTION_NEW_GROUP:
                    GroupInfo groupInfo = (GroupInfo) intent.getSerializableExtra("groupInfo");
                    dealGroup(groupInfo);
                    break;

                case Constant.ACTION_SCENE_DETAILS:
                    // 场景配置信息: one entry per member device, keyed by scene id.
                    short sceneId = intent.getShortExtra("sceneId", (short) 0);
                    int[] uIds = intent.getIntArrayExtra("uId");
                    // The member count passed in is the length of the uId array; put replaces any
                    // details already stored under the same scene id, so the latest reply wins.
                    MainApplication.zigData.sceneDetailsMap.put(sceneId, new SceneDetails(sceneId, uIds.length, uIds,
                            intent.getByteArrayExtra("data1"), intent.getByteArrayExtra("data2"),
                            intent.getByteArrayExtra("data3"), intent.getByteArrayExtra("data4"),
                            intent.getByteArrayExtra("IRID"), intent.getByteArrayExtra("delaytime")));
                    break;

                case Constant.ACTION_GROUP_MEMBER:
                    // 组成员信息
                    short groupId = intent.getShortExtra("groupId", (short) 0);
                    // Replaces any member list already stored for this group id; a missing groupId
                    // extra is stored under key 0.
                    MainApplication.zigData.areaDetailsMap.put(groupId, new AreaDetails(groupId, intent.getIntArrayExtra("deviceUid")));
                    break;

                case Constant.ACTION_DEVICE_HUE_SAT:
                    // 灯的色调、饱和度或亮度: tag "hue", "sat" or "level".
                    EventBus.getDefault().post(new DeviceHueSat(intent.getStringExtra("tag"), intent.getIntExtra("value", 0), intent.getIntExtra("uId", 0)));
                    break;

                case Constant.ACTION_BIND_INFO:
                    // 情景开关绑定信息
                    EventBus.getDefault().post(new SceneSwitchBind(intent.getStringExtra("bindType"), intent.getIntExtra("uId", 0),
                            intent.getIntExtra("sceneId", 0), intent.getIntArrayExtra("tarUid")));
                    break;

                case Constant.ACTION_SENSOR_DATA:
                    // 传感器上报: kept on the device, and posted only while its screen or the door list is open.
                    int uId = intent.getIntExtra("uId", 0);
                    int data = intent.getIntExtra("data", 0);
                    // The value is stored on the matching device even when no event is posted, so
                    // a screen opened later can read it from the DeviceInfo; an unknown uId is
                    // skipped.
                    DeviceInfo sensor = MainApplication.zigData.getDeviceInfo(uId);
                    if (sensor != null) {
                        sensor.setSensordata(data);
                    }
                    // For example, with SENSOR_UID set to 5, a report from uId 7 posts nothing
                    // unless SENSOR_DOOR_ALL is true.
                    if (uId == Constant.SENSOR_UID || Constant.SENSOR_DOOR_ALL) {
                        EventBus.getDefault().post(new SensorData(uId, data));
                    }
                    break;
            }
        }
    }

    /**
     * Upserts a device by uid. The icon is set first so both replaced and appended records carry
     * it. A replacement returns early and posts nothing, while a newly appended device posts
     * EVENT_PERMIT_DEVICE_ADD unless firstPermitJoin is still true.
     */
    private void dealDevice(DeviceInfo deviceInfo) {
        MyLog.d(TAG, "name = " + deviceInfo.getDeviceName() + "uid = " + deviceInfo.getUId());
        setDeviceIcon(deviceInfo);
        // The first entry with the same uid is overwritten in place, so list order is kept for
        // devices already known.
        for (int i = 0; i < MainApplication.zigData.deviceInfoList.size(); i ++) {
            if (MainApplication.zigData.deviceInfoList.get(i).getUId() == deviceInfo.getUId()) {
                MainApplication.zigData.deviceInfoList.set(i, deviceInfo);
                return;
            }
        }
        MainApplication.zigData.deviceInfoList.add(deviceInfo);
        if (!Constant.firstPermitJoin) {
            EventBus.getDefault().post(Constant.EVENT_PERMIT_DEVICE_ADD);
        }
    }

    /**
     * 设置设备图标
     * */
    private void setDeviceIcon(DeviceInfo deviceInfo) {
        // 0 means no drawable; it stays 0 when the profile id matches neither of the two handled
        // profiles.
        int deviceTypeIndex = 0; // 未知
        short deviceId = deviceInfo.getDeviceId();
        short profileId = deviceInfo.getProfileId();
        // The icon is chosen by profile id, then by device id; comparisons use short casts so
        // constants above 0x7FFF, such as 0xC05E, match the sign-extended short read from
        // DeviceInfo.
        if (profileId == (short) 0x0104) {
            if (deviceId == (short) 0x0100 || deviceId == (short) 0x0102
                    || deviceId == (short) 0x0220 || deviceId == (short) 0x0210) {
                deviceTypeIndex = R.drawable.zig_device_light;
            } else if (deviceId == (short) 0x0101) {
                deviceTypeIndex = R.drawable.zig_device_light_dimmer;
            } else if (deviceId == (short) 0x0051 || deviceId == (short) 0x0009) {
                deviceTypeIndex = R.drawable.zig_device_socket;
            } else if (deviceId == (short) 0x0004) {
                deviceTypeIndex = R.drawable.zig_device_scene_switch;
            } else if (deviceId == (short) 0x0161) {
                deviceTypeIndex = R.drawable.zig_device_transp;
            } else if (deviceId == (short) 0x0202) {
                deviceTypeIndex = R.drawable.zig_device_curtain;
            } else if (deviceId == (short) 0x0402) {
                // For this device id the icon also depends on the zone type; any other zone type
                // falls back to the generic icon.
                short zoneType = deviceInfo.getZoneType();
                if (zoneType == (short) 0x000D) {
                    deviceTypeIndex = R.drawable.zig_device_sensor_body;
                } else if (zoneType == (short) 0x0015) {
                    deviceTypeIndex = R.drawable.zig_device_sensor_door;
                } else if (zoneType == (short) 0x0028) {
                    deviceTypeIndex = R.drawable.zig_device_sensor_smoke;
                } else if (zoneType == (short) 0x002B) {
                    deviceTypeIndex = R.drawable.zig_device_sensor_gas;
                } else {
                    deviceTypeIndex = R.drawable.zig_device_other;
                }
            } else if (deviceId == (short) 0x0302) {
                deviceTypeIndex = R.drawable.zig_device_sensor_temphumi;
            } else if (deviceId == 0x0000 || deviceId == 0x0002) {
                deviceTypeIndex = R.drawable.zig_device_switch;
            } else {
                deviceTypeIndex = R.drawable.zig_device_other;
            }
        } else if (profileId == (short) 0xC05E) {
            if (deviceId == (short) 0x0 || deviceId == (short) 0x0220 || deviceId == (short) 0x0100 || deviceId == (short) 0x0210) {
                deviceTypeIndex = R.drawable.zig_device_light;
            } else {
                deviceTypeIndex = R.drawable.zig_device_other;
            }
        }
        // The chosen drawable resource id, or 0, is stored on the device record.
        deviceInfo.setIconType(deviceTypeIndex);
    }

    /**
     * Upserts a scene by id. The first scene ever received also seeds the list with ids "-1" and
     * "-2" carrying the localized all-open and all-close names, so these come first. Details are
     * requested for every received scene, including replacements. Only a newly appended scene is
     * posted, and only while Constant.addNew is set.
     */
    private void dealScene(SenceInfo senceInfo) {
        MyLog.d(TAG, "senceInfo name = " + senceInfo.getSenceName() + "  id = " + (int) senceInfo.getSenceId());
        List<SenceInfo> list = MainApplication.zigData.sceneInfoList;
        if (list.isEmpty()) {
            list.add(new SenceInfo("-1", context.getString(R.string.zig_scene_all_open), null));
            list.add(new SenceInfo("-2", context.getString(R.string.zig_scene_all_close), null));
        }
        // Sent before the duplicate check, so a repeated scene still has its details requested;
        // mSerial must be set at this point, since clearData nulls it.
        Constant.mSerial.getSenceDetails(senceInfo.getSenceId(), senceInfo.getSenceName());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSenceId() == senceInfo.getSenceId()) {
                list.set(i, senceInfo);
                return;
            }
        }
        list.add(senceInfo);
        if (Constant.addNew) {
            EventBus.getDefault().post(senceInfo);
        }
    }

    /**
     * Upserts a group by id in the same way as dealScene but without seeded entries: members are
     * requested for every group, an existing entry is replaced silently, and a new one is appended
     * and posted only while addNew is set.
     */
    private void dealGroup(GroupInfo groupInfo) {
        MyLog.d(TAG, "groupInfo name = " + groupInfo.getGroupName());
        Constant.mSerial.getGroupMember(groupInfo.getGroupId(), null);
        List<GroupInfo> list = MainApplication.zigData.groupInfoList;
        for (int i = 0; i < list.size(); i ++) {
            if (list.get(i).getGroupId() == groupInfo.getGroupId()) {
                list.set(i, groupInfo);
                return;
            }
        }
        list.add(groupInfo);
        if (Constant.addNew) {
            EventBus.getDefault().post(groupInfo);
        }
    }
}
