/*
 * Gives EventBus a precomputed table of which methods in each activity receive which event types
 * and on which thread, so registering one of these activities needs no reflective scan of its
 * methods. The static block fills a map keyed by subscriber class once, when this class is first
 * loaded, and getSubscriberInfo only looks entries up. Entries name methods by string, so a listed
 * method must keep that exact name and single parameter type, or EventBus fails when it resolves
 * the entry.
 */
package com.smarthome;

import com.eltezo.app.busbean.DeviceHueSat;
import com.eltezo.app.busbean.SceneSwitchBind;
import com.eltezo.app.busbean.SensorData;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.TaskDeviceDetails;
import com.eltezo.zllctl.TaskInfo;
import com.eltezo.zllctl.TaskTimerAction;
import com.eltezo.zllctl.TimerInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * One entry per subscriber class; putIndex replaces any earlier entry for the same class, and
     * each class listed here appears once.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag lets EventBus also consult superclass entries for this activity. All three
        // methods take String, so every String posted while it is registered reaches all three:
        // connectLanResult on the main thread, the other two on background threads.
        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.LoginZigActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("connectLan", String.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("connectLanResult", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("connectLanByIp", String.class, ThreadMode.ASYNC),
        }));

        // setSence and ZigAddActivity's addNewSceneBack share the SenceInfo type, so one posted
        // SenceInfo reaches both when both are registered, this one off the main thread and that
        // one on it.
        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.MainZigActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("connectLanByIp", String.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("permitJoin", String.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("newDeviceAdd", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("connectLanByIpResult", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setSence", SenceInfo.class, ThreadMode.ASYNC),
        }));

        // bind takes Integer, as does setDeviceHueSatLevel in both light activities, so an Integer
        // post goes to every one of these that is registered, each on a background thread.
        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.SceneSwitchDeviceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("bindCallBack", SceneSwitchBind.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("bind", Integer.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigDeviceTaskActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("deviceTaskCallBack", TaskInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("deviceTaskDetailCallBack", TaskDeviceDetails.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigDeviceTaskAllDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("taskCallBack", TaskInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("taskDetailCallBack", TaskDeviceDetails.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigSensorDoorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updataSensorData", SensorData.class, ThreadMode.MAIN),
        }));

        // LightActivity below lists the identical pair of methods; only the subscriber class
        // differs.
        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.LightSceneActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setSeekBarNumber", DeviceHueSat.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setDeviceHueSatLevel", Integer.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigTimerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("timerDetailCallback", TimerInfo.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigAddActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("addNewSceneBack", SenceInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("addNewAreaBack", GroupInfo.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigTimerAllActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("timerDetailCallback", TimerInfo.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigTimerTaskActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("timerTaskInfoCallback", TaskInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("timerTaskDetail", TaskTimerAction.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.ZigSensorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("sensorDataCallBack", SensorData.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.eltezo.app.activity.LightActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setSeekBarNumber", DeviceHueSat.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setDeviceHueSatLevel", Integer.class, ThreadMode.ASYNC),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Keys on the class the info itself reports, so lookups match only the exact runtime class
        // passed at registration.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Null for any class not listed here; EventBus then finds that class's subscriber methods
        // by reflection instead.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
