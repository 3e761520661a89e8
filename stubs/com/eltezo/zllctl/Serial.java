// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): the command channel to one gateway
// on the LAN. The gateway is simulated in-process: its devices, groups, scenes, timers and tasks live
// here (static, since there is one gateway whatever Serial the app makes), start empty, and change only
// by the app's commands or by a test/run calling addDevice. Every command the app sends is appended to
// SENT. Answers go out the way the app takes them: devices, groups, scenes and the gateway info as
// broadcasts with action "com.feibi.callback" (read by ZigReceiver), and so are a scene's members
// (TYPE_SCENE_DETAILS: sceneId, uId[], data1..data4 = state/level/hue/sat[], IRID[], delaytime[]) and a
// group's members (TYPE_GROUP_MEMBER: groupId, deviceUid[]), answered on request and after an add, a light's
// hue, saturation or level (TYPE_HUE_SAT: uId, tag "hue"/"sat"/"level", value 0..255), each scene switch's
// binding (TYPE_BIND_INFO: uId, bindType "scene" with sceneId or "device" with tarUid[]) and a sensor's
// report (TYPE_SENSOR_DATA: uId, data); timers and tasks as EventBus posts
// of TimerInfo / TaskInfo / TaskTimerAction / TaskDeviceDetails. All answers are posted on the main looper.
package com.eltezo.zllctl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public command first appends its call to SENT through record, then reads or changes the
 * static gateway state, mostly under the Serial.class lock, and then answers. Broadcast answers
 * need the Context from setmContext, because without one send drops them silently, while EventBus
 * posts still go out. Serializable answers pass through copy, a serialization round trip, so
 * changing a received DeviceInfo or TimerInfo never changes the gateway's own object. The login
 * from connectLANZllByIp decides only where sensorReport and addDevice announce, and commands sent
 * on any Serial act and answer whether it is logged in or not.
 */
public class Serial {

    static final String ACTION_CALLBACK = "com.feibi.callback";
    static final String TYPE = "type";
    static final String TYPE_DEVICE = "com.feibi.callback.newDevice";
    static final String TYPE_SCENE = "com.feibi.callback.newScene";
    static final String TYPE_GATEWAY = "com.feibi.callback.getGateWayInfo";
    static final String TYPE_GROUP = "com.feibi.callback.newGroup";
    static final String TYPE_SCENE_DETAILS = "com.feibi.callback.sceneDetails";
    static final String TYPE_GROUP_MEMBER = "com.feibi.callback.groupMember";
    static final String TYPE_HUE_SAT = "com.feibi.callback.deviceHueSat";
    static final String TYPE_BIND_INFO = "com.feibi.callback.bindInfo";
    static final String TYPE_SENSOR_DATA = "com.feibi.callback.sensorData";

    /** Group timers carry this offset added to the group id in TimerInfo.getDevice(). */
    static final int GROUP_TIMER_BASE = 0x00FF0000;

    // ---------------- the simulated gateway ----------------

    /** Address and serial number the gateway answers to; "ffffffff" as snid is accepted as any. */
    public static String gatewayIp = "192.168.1.100";
    public static String gatewaySnid = "5a6b7c8d";
    public static String gatewayVersion = "1.0";
    /** When false the gateway is not found on the LAN. */
    public static boolean gatewayOnline = true;

    /** Every command the app sent, in order, e.g. "setDeviceState(4097,1)". */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static final List<DeviceInfo> devices = new ArrayList<>();
    private static final List<GroupInfo> groups = new ArrayList<>();
    private static final Map<Short, List<Integer>> groupMembers = new LinkedHashMap<>();
    private static final List<SenceInfo> scenes = new ArrayList<>();
    /** scene id -> (uId -> {state, level, hue, sat, delay, irId} to set) */
    private static final Map<Short, Map<Integer, byte[]>> sceneMembers = new LinkedHashMap<>();
    private static final List<TimerInfo> timers = new ArrayList<>();
    private static final List<TaskInfo> tasks = new ArrayList<>();
    private static final Map<String, Object> taskActions = new LinkedHashMap<>();
    private static final Map<Integer, int[]> hueSatLevel = new LinkedHashMap<>();
    /** scene switch uId -> the devices it switches; a switch bound to a scene is in switchScenes instead. */
    private static final Map<Integer, List<Integer>> bindings = new LinkedHashMap<>();
    private static final Map<Integer, Integer> switchScenes = new LinkedHashMap<>();
    private static short nextGroupId = 1;
    private static short nextSceneId = 1;
    private static byte nextTimerId = 1;
    private static short nextTaskId = 1;
    private static boolean permitJoin;

    /** The Serial currently logged in to the gateway, or null. */
    private static Serial connected;

    private Context mContext;

    /** Test hook: a sensor reports data (bit 0 alarm/open, bit 1 tamper, bit 2 low battery); the gateway passes it on. */
    public static synchronized void sensorReport(int uId, int data) {
        device(uId).setSensordata(data);
        if (connected != null) {
            Intent intent = new Intent();
            intent.putExtra("uId", uId);
            intent.putExtra("data", data);
            connected.send(TYPE_SENSOR_DATA, intent);
        }
    }

    /** Test hook: a device joins the gateway. If the app is logged in, the gateway announces it. */
    public static synchronized void addDevice(DeviceInfo deviceInfo) {
        devices.add(deviceInfo);
        if (connected != null) {
            connected.send(TYPE_DEVICE, "deviceInfo", deviceInfo);
        }
    }

    /** Test hook: the gateway already holds a group with these members (as if made earlier). */
    public static synchronized GroupInfo addGatewayGroup(String name, int... uIds) {
        GroupInfo g = new GroupInfo(nextGroupId++, name);
        groups.add(g);
        List<Integer> members = new ArrayList<>();
        for (int uId : uIds) {
            members.add(uId);
        }
        groupMembers.put(g.getGroupId(), members);
        return g;
    }

    /** Test hook: the gateway already holds a scene setting device uId to state (1 on, 0 off). */
    public static synchronized SenceInfo addGatewayScene(String name, int uId, int state) {
        SenceInfo s = new SenceInfo(String.valueOf(nextSceneId++), name, null);
        scenes.add(s);
        Map<Integer, byte[]> members = new LinkedHashMap<>();
        members.put(uId, new byte[]{(byte) state, 0, 0, 0, 0, 0});
        sceneMembers.put(s.getSenceId(), members);
        return s;
    }

    /** Test hook: the gateway's devices as it holds them now. */
    public static synchronized List<DeviceInfo> getGatewayDevices() {
        return new ArrayList<>(devices);
    }

    /** Test hook: forget everything (gateway state, the record, the login). */
    public static synchronized void reset() {
        devices.clear();
        groups.clear();
        groupMembers.clear();
        scenes.clear();
        sceneMembers.clear();
        timers.clear();
        tasks.clear();
        taskActions.clear();
        hueSatLevel.clear();
        bindings.clear();
        switchScenes.clear();
        SENT.clear();
        nextGroupId = 1;
        nextSceneId = 1;
        nextTimerId = 1;
        nextTaskId = 1;
        permitJoin = false;
        connected = null;
        gatewayOnline = true;
    }

    // ---------------- session ----------------

    public void setmContext(Context context) {
        this.mContext = context;
    }

    /** Searches the LAN; returns the number of gateways found (0 when none). */
    public int connectLANZll() {
        record("connectLANZll");
        return gatewayOnline ? 1 : 0;
    }

    public String[] getGatewayIps(int count) {
        record("getGatewayIps", count);
        return gatewayOnline ? new String[]{gatewayIp} : new String[0];
    }

    public String[] getBoxSnids(int count) {
        record("getBoxSnids", count);
        return gatewayOnline ? new String[]{gatewaySnid} : new String[0];
    }

    /** Returns 1 when logged in, -3 when no gateway answers at ip, -2 when the snid is wrong. */
    public int connectLANZllByIp(String ip, String snid) {
        record("connectLANZllByIp", ip, snid);
        synchronized (Serial.class) {
            if (!gatewayOnline || ip == null || !ip.equals(gatewayIp)) {
                return -3;
            }
            if (!"ffffffff".equalsIgnoreCase(snid) && !gatewaySnid.equals(snid)) {
                return -2;
            }
            connected = this;
            return 1;
        }
    }

    public void releaseSource() {
        record("releaseSource");
        synchronized (Serial.class) {
            if (connected == this) {
                connected = null;
            }
        }
    }

    public void getGateWayInfo() {
        record("getGateWayInfo");
        send(TYPE_GATEWAY, "gatewayInfo", new GatewayInfo(gatewayIp, gatewaySnid, gatewayVersion));
    }

    public void permitJoin() {
        record("permitJoin");
        permitJoin = true;
    }

    // ---------------- devices ----------------

    public void getDevices() {
        synchronized (Serial.class) {
            record("getDevices");
            for (DeviceInfo d : snapshot(devices)) {
                send(TYPE_DEVICE, "deviceInfo", d);
            }
        }
    }

    public void setDeviceState(DeviceInfo deviceInfo, int state) {
        record("setDeviceState", deviceInfo.getUId(), state);
        DeviceInfo d = device(deviceInfo.getUId());
        if (d != null) {
            d.setDeviceState((byte) state);
            send(TYPE_DEVICE, "deviceInfo", d);
        }
    }

    public void setDeviceHueSat(DeviceInfo deviceInfo, byte hue, byte sat) {
        record("setDeviceHueSat", deviceInfo.getUId(), hue & 0xFF, sat & 0xFF);
        int[] v = hsl(deviceInfo.getUId());
        v[0] = hue & 0xFF;
        v[1] = sat & 0xFF;
    }

    public void setDeviceLevel(DeviceInfo deviceInfo, byte level) {
        record("setDeviceLevel", deviceInfo.getUId(), level & 0xFF);
        hsl(deviceInfo.getUId())[2] = level & 0xFF;
    }

    public void getDeviceHue(DeviceInfo deviceInfo) {
        record("getDeviceHue", deviceInfo.getUId());
        sendHueSat(deviceInfo.getUId(), "hue", 0);
    }

    public void getDeviceSat(DeviceInfo deviceInfo) {
        record("getDeviceSat", deviceInfo.getUId());
        sendHueSat(deviceInfo.getUId(), "sat", 1);
    }

    public void getDeviceLevel(DeviceInfo deviceInfo) {
        record("getDeviceLevel", deviceInfo.getUId());
        sendHueSat(deviceInfo.getUId(), "level", 2);
    }

    /** Answers the light's stored hue (0), saturation (1) or level (2). */
    private void sendHueSat(int uId, String tag, int which) {
        Intent intent = new Intent();
        intent.putExtra("uId", uId);
        intent.putExtra("tag", tag);
        intent.putExtra("value", hsl(uId)[which]);
        send(TYPE_HUE_SAT, intent);
    }

    /** Returns 1 when the gateway renamed the device, 0 when it does not know it. */
    public int ChangeDeviceName(DeviceInfo deviceInfo, byte[] name) {
        String newName = new String(name);
        record("ChangeDeviceName", deviceInfo.getUId(), newName);
        DeviceInfo d = device(deviceInfo.getUId());
        if (d == null) {
            return 0;
        }
        d.setDeviceName(newName);
        send(TYPE_DEVICE, "deviceInfo", d);
        return 1;
    }

    public void deleteDevice(DeviceInfo deviceInfo) {
        synchronized (Serial.class) {
            record("deleteDevice", deviceInfo.getUId());
            DeviceInfo d = device(deviceInfo.getUId());
            if (d != null) {
                devices.remove(d);
            }
            for (List<Integer> members : groupMembers.values()) {
                members.remove(Integer.valueOf(deviceInfo.getUId()));
            }
        }
    }

    // ---------------- groups ----------------

    public void getGroups() {
        synchronized (Serial.class) {
            record("getGroups");
            for (GroupInfo g : snapshot(groups)) {
                send(TYPE_GROUP, "groupInfo", g);
            }
        }
    }

    public void addGroup(String name) {
        synchronized (Serial.class) {
            record("addGroup", name);
            GroupInfo g = new GroupInfo(nextGroupId++, name);
            groups.add(g);
            groupMembers.put(g.getGroupId(), new ArrayList<Integer>());
            send(TYPE_GROUP, "groupInfo", g);
        }
    }

    public void deleteGroup(String name) {
        synchronized (Serial.class) {
            record("deleteGroup", name);
            for (Iterator<GroupInfo> it = groups.iterator(); it.hasNext(); ) {
                GroupInfo g = it.next();
                if (g.getGroupName().equals(name)) {
                    it.remove();
                    groupMembers.remove(g.getGroupId());
                }
            }
        }
    }

    public void changeGroupName(short groupId, byte[] name) {
        synchronized (Serial.class) {
            String newName = new String(name);
            record("changeGroupName", groupId, newName);
            GroupInfo g = group(groupId);
            if (g != null) {
                g.setGroupName(newName);
                send(TYPE_GROUP, "groupInfo", g);
            }
        }
    }

    public void addDeviceToGroup(DeviceInfo deviceInfo, GroupInfo groupInfo) {
        synchronized (Serial.class) {
            record("addDeviceToGroup", deviceInfo.getUId(), groupInfo.getGroupId());
            List<Integer> members = groupMembers.get(groupInfo.getGroupId());
            if (members != null && !members.contains(deviceInfo.getUId())) {
                members.add(deviceInfo.getUId());
            }
            sendGroupMember(groupInfo.getGroupId());
        }
    }

    public void deleteDeviceFromGroup(DeviceInfo deviceInfo, GroupInfo groupInfo) {
        synchronized (Serial.class) {
            record("deleteDeviceFromGroup", deviceInfo.getUId(), groupInfo.getGroupId());
            List<Integer> members = groupMembers.get(groupInfo.getGroupId());
            if (members != null) {
                members.remove(Integer.valueOf(deviceInfo.getUId()));
            }
        }
    }

    public void getGroupMember(short groupId, Object unused) {
        record("getGroupMember", groupId);
        sendGroupMember(groupId);
    }

    private void sendGroupMember(short groupId) {
        synchronized (Serial.class) {
            List<Integer> members = groupMembers.get(groupId);
            if (members == null) {
                return;
            }
            int[] uIds = new int[members.size()];
            for (int i = 0; i < uIds.length; i++) {
                uIds[i] = members.get(i);
            }
            Intent intent = new Intent();
            intent.putExtra("groupId", groupId);
            intent.putExtra("deviceUid", uIds);
            send(TYPE_GROUP_MEMBER, intent);
        }
    }

    public void setGroupState(short groupId, byte state) {
        synchronized (Serial.class) {
            record("setGroupState", groupId, state);
            List<Integer> members = groupMembers.get(groupId);
            if (members == null) {
                return;
            }
            for (Integer uId : members) {
                DeviceInfo d = device(uId);
                if (d != null) {
                    d.setDeviceState(state);
                    send(TYPE_DEVICE, "deviceInfo", d);
                }
            }
        }
    }

    // ---------------- scenes ----------------

    public void getSences() {
        synchronized (Serial.class) {
            record("getSences");
            for (SenceInfo s : snapshot(scenes)) {
                send(TYPE_SCENE, "sceneInfo", s);
            }
        }
    }

    public void getSenceDetails(short sceneId, String name) {
        record("getSenceDetails", sceneId, name);
        sendSenceDetails(sceneId);
    }

    private void sendSenceDetails(short sceneId) {
        synchronized (Serial.class) {
            Map<Integer, byte[]> members = sceneMembers.get(sceneId);
            if (members == null) {
                return;
            }
            int n = members.size();
            int[] uIds = new int[n];
            byte[][] cols = new byte[6][n];
            int i = 0;
            for (Map.Entry<Integer, byte[]> e : members.entrySet()) {
                uIds[i] = e.getKey();
                for (int c = 0; c < 6; c++) {
                    cols[c][i] = e.getValue()[c];
                }
                i++;
            }
            Intent intent = new Intent();
            intent.putExtra("sceneId", sceneId);
            intent.putExtra("uId", uIds);
            intent.putExtra("data1", cols[0]);
            intent.putExtra("data2", cols[1]);
            intent.putExtra("data3", cols[2]);
            intent.putExtra("data4", cols[3]);
            intent.putExtra("delaytime", cols[4]);
            intent.putExtra("IRID", cols[5]);
            send(TYPE_SCENE_DETAILS, intent);
        }
    }

    /** Adds a device to the named scene, creating the scene when the name is new. */
    public void addDeviceToSence(String name, int uId, short deviceId, byte state, byte level,
                                 byte hue, byte sat, int delay, byte irId) {
        record("addDeviceToSence", name, uId, deviceId, state, level & 0xFF, hue & 0xFF, sat & 0xFF, delay, irId);
        synchronized (Serial.class) {
            SenceInfo s = scene(name);
            if (s == null) {
                s = new SenceInfo(String.valueOf(nextSceneId++), name, null);
                scenes.add(s);
                sceneMembers.put(s.getSenceId(), new LinkedHashMap<Integer, byte[]>());
                send(TYPE_SCENE, "sceneInfo", s);
            }
            sceneMembers.get(s.getSenceId()).put(uId, new byte[]{state, level, hue, sat, (byte) delay, irId});
            sendSenceDetails(s.getSenceId());
        }
    }

    public void deleteSenceMember(String name, int uId) {
        synchronized (Serial.class) {
            record("deleteSenceMember", name, uId);
            SenceInfo s = scene(name);
            if (s != null) {
                sceneMembers.get(s.getSenceId()).remove(uId);
            }
        }
    }

    public void ChangeSceneName(short sceneId, String name) {
        synchronized (Serial.class) {
            record("ChangeSceneName", sceneId, name);
            for (SenceInfo s : scenes) {
                if (s.getSenceId() == sceneId) {
                    s.setSenceName(name);
                    send(TYPE_SCENE, "sceneInfo", s);
                }
            }
        }
    }

    public void deleteSence(String name) {
        synchronized (Serial.class) {
            record("deleteSence", name);
            SenceInfo s = scene(name);
            if (s != null) {
                scenes.remove(s);
                sceneMembers.remove(s.getSenceId());
            }
        }
    }

    /** Recalls a scene: each member device takes its stored state and reports it. */
    public void setSence(short sceneId) {
        synchronized (Serial.class) {
            record("setSence", sceneId);
            Map<Integer, byte[]> members = sceneMembers.get(sceneId);
            if (members == null) {
                return;
            }
            for (Map.Entry<Integer, byte[]> e : members.entrySet()) {
                DeviceInfo d = device(e.getKey());
                if (d != null) {
                    d.setDeviceState(e.getValue()[0]);
                    send(TYPE_DEVICE, "deviceInfo", d);
                }
            }
        }
    }

    // ---------------- timers ----------------

    public void getTimers() {
        synchronized (Serial.class) {
            record("getTimers");
            for (TimerInfo t : snapshot(timers)) {
                post(t);
            }
        }
    }

    public void addDeviceTimer(int uId, byte workMode, byte h, byte m, byte s, byte cmd, byte data1, byte data2) {
        synchronized (Serial.class) {
            record("addDeviceTimer", uId, workMode, h, m, s, cmd, data1, data2);
            timers.add(new TimerInfo(uId, nextTimerId++, (byte) 0, workMode, h, m, s, cmd, data1, data2));
        }
    }

    public void addGroupTimer(short groupId, byte workMode, byte h, byte m, byte s, byte cmd, byte data1, byte data2) {
        synchronized (Serial.class) {
            record("addGroupTimer", groupId, workMode, h, m, s, cmd, data1, data2);
            timers.add(new TimerInfo(GROUP_TIMER_BASE + groupId, nextTimerId++, (byte) 1, workMode, h, m, s, cmd, data1, data2));
        }
    }

    public void deleteTimer(TimerInfo timerInfo) {
        synchronized (Serial.class) {
            record("deleteTimer", timerInfo.getTimerId());
            for (Iterator<TimerInfo> it = timers.iterator(); it.hasNext(); ) {
                if (it.next().getTimerId() == timerInfo.getTimerId()) {
                    it.remove();
                }
            }
        }
    }

    // ---------------- tasks ----------------

    public void getTasks() {
        synchronized (Serial.class) {
            record("getTasks");
            for (TaskInfo t : snapshot(tasks)) {
                post(t);
            }
        }
    }

    /** Answers a timer task with its TaskTimerAction, a device task with its TaskDeviceDetails. */
    public void getTaskInfo(String name) {
        synchronized (Serial.class) {
            record("getTaskInfo", name);
            for (TaskInfo t : tasks) {
                if (t.getTaskName().equals(name)) {
                    Object action = taskActions.get(name);
                    if (t.getTaskType() == 1) {
                        post(action);
                    } else {
                        post(new TaskDeviceDetails(copy(t), (TaskDeviceAction) copy((Serializable) action)));
                    }
                }
            }
        }
    }

    public void addTimerTask(String name, TaskTimerAction action, short sceneId) {
        synchronized (Serial.class) {
            record("addTimerTask", name, action.getWorkMode(), action.getH(), action.getM(), sceneId);
            TaskTimerAction stored = copy(action);
            stored.setSceneId(sceneId);
            putTask(new TaskInfo(nextTaskId++, name, (byte) 1), stored);
        }
    }

    /** A device task is stored under the scene id it triggers, which is also its task id. */
    public void addDeviceTask(String name, TaskDeviceAction action, short sceneId, byte enable) {
        synchronized (Serial.class) {
            record("addDeviceTask", name, action.getuId(), action.getCondition1(), action.getData1(), sceneId, enable);
            putTask(new TaskInfo(sceneId, name, (byte) 3), copy(action));
        }
    }

    public void deleteTask(String name) {
        synchronized (Serial.class) {
            record("deleteTask", name);
            for (Iterator<TaskInfo> it = tasks.iterator(); it.hasNext(); ) {
                if (it.next().getTaskName().equals(name)) {
                    it.remove();
                }
            }
            taskActions.remove(name);
        }
    }

    // ---------------- scene switch binding ----------------

    /** Answers each scene switch's binding: its scene, or the devices it switches (none when unbound). */
    public void getBindInfo() {
        synchronized (Serial.class) {
            record("getBindInfo");
            for (DeviceInfo d : devices) {
                if (d.getDeviceId() != 0x0004) {
                    continue;
                }
                Intent intent = new Intent();
                intent.putExtra("uId", d.getUId());
                Integer sceneId = switchScenes.get(d.getUId());
                if (sceneId != null) {
                    intent.putExtra("bindType", "scene");
                    intent.putExtra("sceneId", (int) sceneId);
                } else {
                    List<Integer> targets = switchTargets(d.getUId());
                    int[] tarUid = new int[targets.size()];
                    for (int i = 0; i < tarUid.length; i++) {
                        tarUid[i] = targets.get(i);
                    }
                    intent.putExtra("bindType", "device");
                    intent.putExtra("tarUid", tarUid);
                }
                send(TYPE_BIND_INFO, intent);
            }
        }
    }

    /** Binding a device ends the switch's scene binding. */
    public void bindDevices(DeviceInfo sw, DeviceInfo target) {
        synchronized (Serial.class) {
            record("bindDevices", sw.getUId(), target.getUId());
            switchScenes.remove(sw.getUId());
            if (!switchTargets(sw.getUId()).contains(target.getUId())) {
                switchTargets(sw.getUId()).add(target.getUId());
            }
        }
    }

    public void unBindDevice(DeviceInfo sw, DeviceInfo target) {
        synchronized (Serial.class) {
            record("unBindDevice", sw.getUId(), target.getUId());
            switchTargets(sw.getUId()).remove(Integer.valueOf(target.getUId()));
        }
    }

    /** Command 4 binds the switch to the scene, ending its device bindings. */
    public void ModifySceneSwitchZCL(DeviceInfo sw, byte cmd, byte sceneId) {
        synchronized (Serial.class) {
            record("ModifySceneSwitchZCL", sw.getUId(), cmd, sceneId);
            if (cmd == 4) {
                bindings.remove(sw.getUId());
                switchScenes.put(sw.getUId(), sceneId & 0xFF);
            }
        }
    }

    private static List<Integer> switchTargets(int swUId) {
        List<Integer> targets = bindings.get(swUId);
        if (targets == null) {
            targets = new ArrayList<>();
            bindings.put(swUId, targets);
        }
        return targets;
    }

    // ---------------- IR (through an IR transponder device) ----------------

    public void Transmit(DeviceInfo deviceInfo, byte[] code) {
        record("Transmit", deviceInfo == null ? "null" : String.valueOf(deviceInfo.getUId()), hex(code));
    }

    public void IRStudy(DeviceInfo deviceInfo) {
        record("IRStudy", deviceInfo.getUId());
    }

    /** Converts a learned buffer to sendable IR data: the learned bytes behind a 0x30 marker. */
    public byte[] IRlearndatainout(byte[] learned) {
        record("IRlearndatainout", hex(learned));
        byte[] out = new byte[learned.length + 1];
        out[0] = 0x30;
        System.arraycopy(learned, 0, out, 1, learned.length);
        return out;
    }

    // ---------------- helpers ----------------

    private static DeviceInfo device(int uId) {
        synchronized (Serial.class) {
            for (DeviceInfo d : devices) {
                if (d.getUId() == uId) {
                    return d;
                }
            }
            return null;
        }
    }

    private static GroupInfo group(short id) {
        for (GroupInfo g : groups) {
            if (g.getGroupId() == id) {
                return g;
            }
        }
        return null;
    }

    private static SenceInfo scene(String name) {
        for (SenceInfo s : scenes) {
            if (s.getSenceName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    private static int[] hsl(int uId) {
        synchronized (hueSatLevel) {
            int[] v = hueSatLevel.get(uId);
            if (v == null) {
                v = new int[3];
                hueSatLevel.put(uId, v);
            }
            return v;
        }
    }

    private static void putTask(TaskInfo info, Object action) {
        for (Iterator<TaskInfo> it = tasks.iterator(); it.hasNext(); ) {
            if (it.next().getTaskName().equals(info.getTaskName())) {
                it.remove();
            }
        }
        tasks.add(info);
        taskActions.put(info.getTaskName(), action);
    }

    private static <T> List<T> snapshot(List<T> list) {
        synchronized (Serial.class) {
            return new ArrayList<>(list);
        }
    }

    private static void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(args[i]);
        }
        SENT.add(sb.append(')').toString());
    }

    static String hex(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** What the gateway sends is a copy: the app never holds the gateway's own objects. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T o) {
        if (o == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String type, String key, Serializable value) {
        Intent extras = new Intent();
        extras.putExtra(key, copy(value));
        send(type, extras);
    }

    private void send(String type, Intent extras) {
        final Context context = mContext == null ? null
                : (mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext);
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(ACTION_CALLBACK);
        intent.putExtra(TYPE, type);
        intent.putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static void post(Object event) {
        if (event == null) {
            return;
        }
        final Object copy = event instanceof Serializable ? copy((Serializable) event) : event;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(copy);
            }
        });
    }
}
