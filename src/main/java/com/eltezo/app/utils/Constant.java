/*
 * Holds the broadcast action and extra names shared with ZigReceiver, the static flags that steer
 * which events it posts, the command sender mSerial, and the ZigData singleton that keeps gateway,
 * device, scene and group state in memory. ZigData is created lazily by getInstance. clearData
 * empties and nulls every collection and drops the instance, so the next getInstance builds fresh
 * empty lists. Any reference saved earlier must be fetched again from getInstance after clearing.
 */
package com.eltezo.app.utils;

import android.util.SparseArray;

import com.eltezo.app.bean.AreaDetails;
import com.eltezo.app.bean.SceneDetails;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GatewayInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Constant {

    /**
     * The only broadcast action ZigReceiver accepts; the ACTION_ values below travel in the TYPE
     * extra and select the case.
     */
    public static final String ACTION_CALLBACK = "com.feibi.callback";
    public static final String TYPE = "type";
    public static final String ACTION_NEW_DEVICE = "com.feibi.callback.newDevice";
    public static final String ACTION_NEW_SCENE = "com.feibi.callback.newScene";
    public static final String ACTION_GET_GATEWAYINFO = "com.feibi.callback.getGateWayInfo";
    public static final String ACTION_NEW_GROUP = "com.feibi.callback.newGroup";
    public static final String ACTION_SCENE_DETAILS = "com.feibi.callback.sceneDetails";
    public static final String ACTION_GROUP_MEMBER = "com.feibi.callback.groupMember";
    public static final String ACTION_DEVICE_HUE_SAT = "com.feibi.callback.deviceHueSat";
    public static final String ACTION_BIND_INFO = "com.feibi.callback.bindInfo";
    public static final String ACTION_SENSOR_DATA = "com.feibi.callback.sensorData";

    public static final String EVENT_PERMIT_JOIN = "permitJoin";
    public static final String EVENT_PERMIT_DEVICE_ADD = "new_device_add";

    /**
     * While true, ZigReceiver does not post the new-device event; the ZigData constructor sets it
     * true and clearData sets it false.
     */
    public static boolean firstPermitJoin = true;

    /** 指令发送于接收处理 */
    public static Serial mSerial = null;

    /**
     * When true, ZigReceiver posts newly appended scenes and groups on the EventBus; replacements
     * are never posted.
     */
    public static boolean addNew = false;

    // 门磁及门磁预留口(全选)
    public static int SENSOR_UID = 0;
    /**
     * ZigReceiver posts a sensor report when its uid equals SENSOR_UID or whenever this flag is
     * true.
     */
    public static boolean SENSOR_DOOR_ALL = false;

    /**
     * 单例模式用于保存
     * 1.网关信息；2.设备信息；
     * 3.场景信息；4.组信息；
     * 5.场景配置信息；6.组成员信息
     */
    public static class ZigData {

        public GatewayInfo gatewayInfo = null;
        /**
         * These are filled by the private constructor; clearData empties them and sets them back
         * to null.
         */
        public List<DeviceInfo> deviceInfoList = null;
        public List<SenceInfo> sceneInfoList = null;
        public List<GroupInfo> groupInfoList = null;
        public SparseArray<SceneDetails> sceneDetailsMap = null;
        public SparseArray<AreaDetails> areaDetailsMap = null;

        public List<String> mSmatchIndexList;
        public List<String> mCmdDataList;
        public DeviceInfo mCurrentDeviceInfo;

        /**
         * Written by getInstance and reset to null by clearData.
         */
        private static ZigData dataInstance;

        private ZigData() {
            firstPermitJoin = true;
            deviceInfoList = new ArrayList<>();
            sceneInfoList = new ArrayList<>();
            groupInfoList = new ArrayList<>();
            sceneDetailsMap = new SparseArray<>();
            areaDetailsMap = new SparseArray<>();
            mSmatchIndexList = new ArrayList<>();
            mCmdDataList = new ArrayList<>();
        }

        public static ZigData getInstance() {
            // The synchronized recheck ensures that two threads passing the first null check
            // together still build only one instance.
            if (dataInstance == null) {
                synchronized (ZigData.class) {
                    if (dataInstance == null) {
                        dataInstance = new ZigData();
                    }
                }
            }
            return dataInstance;
        }

        /* 排序功能 */
        public void deviceSort() {
            // Sorts by ascending device id; the two shorts widen to int before subtracting, so the
            // difference cannot overflow, and 0x0100 sorts after 0x0004 with equal ids keeping
            // their order.
            Collections.sort(deviceInfoList, (deviceInfo1, deviceInfo2) -> deviceInfo1.getDeviceId() - deviceInfo2.getDeviceId());
        }

        /* 通过uId获取设备的对象 */
        public DeviceInfo getDeviceInfo(int uId) {
            // Returns the first device with that uid, or null; the cost grows linearly with the
            // list.
            for (DeviceInfo deviceInfo : deviceInfoList) {
                if (deviceInfo.getUId() == uId) {
                    return deviceInfo;
                }
            }
            return null;
        }

        /**
         * Nulls mSerial, sets firstPermitJoin false, empties then nulls each collection, and drops
         * the singleton; the next getInstance runs the constructor again, which gives fresh lists
         * and sets firstPermitJoin back to true.
         */
        public void clearData() {
            mSerial = null;
            Constant.firstPermitJoin = false;
            if (gatewayInfo != null) {
                gatewayInfo = null;
            }
            if (deviceInfoList != null) {
                deviceInfoList.clear();
                deviceInfoList = null;
            }
            if (sceneInfoList != null) {
                sceneInfoList.clear();
                sceneInfoList = null;
            }
            if (groupInfoList != null) {
                groupInfoList.clear();
                groupInfoList = null;
            }
            if (sceneDetailsMap != null) {
                sceneDetailsMap.clear();
                sceneDetailsMap = null;
            }
            if (areaDetailsMap != null) {
                areaDetailsMap.clear();
                areaDetailsMap = null;
            }
            if (mSmatchIndexList != null) {
                mSmatchIndexList.clear();
                mSmatchIndexList = null;
            }
            if (mCmdDataList != null) {
                mCmdDataList.clear();
                mCmdDataList = null;
            }
            if (mCurrentDeviceInfo != null) {
                mCurrentDeviceInfo = null;
            }
            dataInstance = null;
        }
    }
}
