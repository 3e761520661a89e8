/*
 * Sends text or JSON command buffers to peers, addressed by their AnyChat user id. Once initSdk
 * registers this object as the SDK's transfer-data listener, it receives every reply and every
 * file in OnAnyChatTransBuffer and OnAnyChatTransFile. Incoming text is dispatched on its content:
 * a bare word, a doorbell action, or a JSON object under "command" or "notification" whose "type"
 * picks a branch. Replies fill the public lists on the singleton and are reported to whichever
 * callback was registered last, so one request should finish before the next one replaces the
 * receiver. One static 15-second timer turns a missing reply into a TIMEOUT failure. A second
 * timer and a Handler turn door-opening outcomes into toasts.
 */
package com.ixroto.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.alvovo.bean.AlarmRecord;
import com.alvovo.bean.IotDevice;
import com.alvovo.bean.SirenSetting;
import com.alvovo.other.RequestIotDevice;
import com.peldarel.LockRecord;
import com.ixroto.activity.VideoCallActivity;
import com.ixroto.activity.VideoGateCallActivity;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.controlcenter.UserItem;
import com.smarthome.bean.DownLoadTast;
import com.smarthome.bean.SmartArea;
import com.smarthome.bean.SmartDevice;
import com.smarthome.bean.SmartIrDevice;
import com.smarthome.bean.SmartScene;
import com.smarthome.bean.SmartSceneDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds all reply data and receivers, so every screen that sends through
 * it reads and overwrites the same state.
 */
public class anychatUtil implements AnyChatTransDataEvent {
	/**
	 * Receiver for untyped replies. Each call to the first sendRequest overload replaces it, and
	 * it is read again when the reply or the timeout arrives, so results go to whoever sent last.
	 */
	private AnychatCallback callback;
	/**
	 * Receiver for typed replies, set by the second sendRequest overload. It gets the reply kind
	 * as its second argument, for example onSuccess("", "433Device").
	 */
	private AnychatIotCallback iotCallback;
	/**
	 * Passed to OnFail when the 15-second timer fires or a peer sends a timeout command, so
	 * receivers can tell a timeout apart from a refused request.
	 */
	public static final String TIMEOUT = "timeout";
	/**
	 * Separator placed between an alarm record and its state in alarmTimeList; splitting an entry
	 * on it gives the two parts back.
	 */
	public static final String SPLIT = "alarm";
	private static final String TAG = "anychatUtil";
	/**
	 * Holder idiom: util is built only when getInstance first touches this class. That moment also
	 * decides which thread's Looper the Handler below is bound to.
	 */
	private static class singleHolder {
		private static anychatUtil util = new anychatUtil();
	}

	public static anychatUtil getInstance() {
		return singleHolder.util;
	}

	public AnyChatCoreSDK getAnychatCoreSDK(){
		return anyChatCoreSDK;
	}

	/**
	 * Cancels a file transfer the SDK is running for the given peer, such as the task id stored in
	 * a DownLoadTast by a MediaFile or VideoThumbnail reply.
	 */
	public void cancleTast(int tastId, int dwUserid){
		anyChatCoreSDK.CancelTransTask(tastId, dwUserid);
	}

	/**
	 * Drops the receiver set by sendRequest. Branches that test callback for null then skip their
	 * report.
	 */
	public void cleanAnychatCallback() {
		this.callback = null;
	}

	/**
	 * Stores the receiver before sending, so a reply already finds it. It then replaces the shared
	 * timeout, so at most one timeout is pending across both overloads.
	 */
	public void sendRequest(int anyChatId, byte[] request, AnychatCallback callback) {
		this.callback = callback;
		System.out.println(new String(request) + "..." + anyChatId);
		anyChatCoreSDK.TransBuffer(anyChatId, request, request.length);
		// Both branches end with a single fresh Timer that calls OnFail(TIMEOUT) after 15000 ms.
		// OnAnyChatTransBuffer cancels it as soon as any buffer arrives from any peer, including a
		// peer that was not asked.
		if (overTimeTimer == null) {
			overTimeTimer = new Timer();
			overTimeTimer.schedule(new TimerTask() {
				// Runs on the Timer's own thread, not on the Handler's thread. It reads callback
				// when it fires, so it reports to the most recently stored receiver.
				@Override
				public void run() {
					anychatUtil.this.callback.OnFail(TIMEOUT);

				}
			}, 15000);
		} else {
			// A cancelled java.util.Timer cannot schedule new tasks, so a new Timer is created
			// after the old one is cancelled.
			overTimeTimer.cancel();
			overTimeTimer = null;
			overTimeTimer = new Timer();
			overTimeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					anychatUtil.this.callback.OnFail(TIMEOUT);
				}
			}, 15000);
		}
	}

	/**
	 * Same flow as the untyped overload, for typed replies. It also resets isOverTime, so branches
	 * that test that flag report again for this new request.
	 */
	public void sendRequest(int anyChatId, byte[] request, AnychatIotCallback callback) {
		this.iotCallback = callback;
		isOverTime=false;
		System.out.println(new String(request) + "..." + anyChatId);
		anyChatCoreSDK.TransBuffer(anyChatId, request, request.length);
		if (overTimeTimer == null) {
			overTimeTimer = new Timer();
			overTimeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Reports an empty result with type TIMEOUT, then marks the request as timed
					// out, so the 433 branches that check isOverTime drop a late success.
					iotCallback.OnFail("", TIMEOUT);
					isOverTime=true;

				}
			}, 15000);
		} else {
			overTimeTimer.cancel();
			overTimeTimer = null;
			overTimeTimer = new Timer();
			overTimeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					iotCallback.OnFail("", TIMEOUT);
					isOverTime=true;
				}
			}, 15000);
		}
	}

	/**
	 * Set by initSdk or getAnyChat. Every send method calls it directly, so one of those two must
	 * run before any send.
	 */
	private AnyChatCoreSDK anyChatCoreSDK;
	/**
	 * The smart-home lists are refilled by the device, scene, area, areaDevice, sceneDevice and
	 * irTranspDevice replies and emptied by clearData. Screens read them after the matching
	 * onSuccess.
	 */
	public List<SmartDevice> deviceList = new ArrayList<SmartDevice>();
	public List<SmartScene> sceneList = new ArrayList<>();
	public List<SmartArea> areaList = new ArrayList<>();
	public List<String> areaDeviceList = new ArrayList<>();
	public List<SmartSceneDevice> sceneDeviceList= new ArrayList<>();
	public List<SmartIrDevice> irDeviceList= new ArrayList<>();
	/**
	 * Static, so both sendRequest overloads share one timeout. It is replaced on every send and
	 * cancelled on any incoming buffer.
	 */
	public static Timer overTimeTimer;
	/**
	 * Last device count from a refresh or 433BindDeviceCount reply.
	 */
	public static int deviceCount=0;
	/**
	 * Every 433Device reply appends here without clearing. upData then rebuilds iotAtHomeLists,
	 * iotSirenLists_normal and sirenLists from it.
	 */
	public ArrayList<IotDevice> iotDeviceLists= new ArrayList<>();
	/**
	 * Appended to by each 433AlarmRecord reply and emptied by clearData.
	 */
	public ArrayList<AlarmRecord> alarmLists= new ArrayList<>();
	public ArrayList<IotDevice> iotAtHomeLists= new ArrayList<>();
	public ArrayList<IotDevice> iotSirenLists= new ArrayList<>();
	public ArrayList<IotDevice> sirenLists= new ArrayList<>();
	public ArrayList<IotDevice> iotSirenLists_normal= new ArrayList<>();
	/**
	 * Created on the first alarmsensor reply, then cleared and refilled on each later one. Entries
	 * read record + SPLIT + state.
	 */
	public List<String> alarmTimeList;
	/**
	 * Overwritten field by field by each 433SirenSetting reply. The instance itself is never
	 * replaced, so anyone holding it sees the new values.
	 */
	public SirenSetting curSirenSetting= new SirenSetting();
	/**
	 * Only logged, in the 433Device branch.
	 */
	private static boolean isClearDeviceLists;
	/**
	 * Set false when a typed request is sent. Set true when it times out, either by the timer or
	 * by a 433timeout reply. Several 433 success branches stay silent while it is true.
	 */
	public static boolean isOverTime;
	/**
	 * Compared with the raw reply text and with a BindDevice result. A match starts binding
	 * through bindDoorBack; while it is null, no binding starts.
	 */
	public static String number;

	private int reconnect_count = 0;
	/**
	 * Filled by an alarm reply whose sensor is temperaterhumi, kept as the strings the peer sent.
	 */
	public String temperater;
	public String humidity;

	/**
	 * Replaced wholesale by successful LastedPicsNames and VideoNames replies.
	 */
	public ArrayList<String> imagesList = new ArrayList<>();
	public ArrayList<String> videosList = new ArrayList<>();
	/**
	 * Appended to by the LockRecord, LockRecordHY and LockRecordbyPart replies; nothing in this
	 * class clears it.
	 */
	public ArrayList<LockRecord> lockRecords = new ArrayList<>();
	/**
	 * Needed for toasts, activity launches and media scans. setContent must be called before any
	 * reply that uses it arrives.
	 */
	public Context mContext;
	private LockStateCallback lockStateCallback;
	private Em1907Callback em1907Callback;
	private bindDoorCallback bindDoorBack;
	private BatteryCallback batteryCallback;
	private AnychatFileTransCallback fileTransCallback;

	/**
	 * Open-lock watchdog, armed by recordRunTime and cancelled by OPEN_DOOR_SUC.
	 */
	private Timer overOpenLockTimeTimer;
	/**
	 * Peer that openDoorAction or openDoorByPw last sent an open command to.
	 */
	public static int openDoorId;//开锁
	public static int closeDoorId;//锁门
	private final int OPEN_DOOR_SUC = 10;
	private final int OPEN_DOOR_FAIL = 20;
	private final int CLOSE_DOOR_SUC = 30;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that first
	 * calls getInstance. Timer threads send messages here so toasts show on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A success also stops the open-lock watchdog, so the watchdog cannot post a late
				// failure toast.
				case OPEN_DOOR_SUC:
					if (overOpenLockTimeTimer != null) {
						overOpenLockTimeTimer.cancel();
						overOpenLockTimeTimer = null;
					}
					BaseMethod.showToast(mContext.getString(MResource.getIdByName("R.string.string_opendoor_suc")), mContext);
					break;
				case OPEN_DOOR_FAIL:
					BaseMethod.showToast(mContext.getString(MResource.getIdByName("R.string.string_opendoor_fail")), mContext);
					break;
				case CLOSE_DOOR_SUC:
					BaseMethod.showToast(mContext.getString(MResource.getIdByName("R.string.cmd_send_suc")), mContext);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private anychatUtil() {

	}

	/**
	 * Registers this object as the SDK's transfer-data listener. Without this call no reply, file
	 * or doorbell reaches OnAnyChatTransBuffer or OnAnyChatTransFile. A second call reuses the
	 * existing SDK instance and registers again.
	 */
	public void initSdk(){
		if (anyChatCoreSDK == null)
			anyChatCoreSDK = AnyChatCoreSDK.getInstance(MainApplication.getInstance().getApplicationContext());
		anyChatCoreSDK.SetTransDataEvent(this);
	}

	/**
	 * Creates the SDK lazily like initSdk does, but does not register the listener.
	 */
	public AnyChatCoreSDK getAnyChat() {
		if (anyChatCoreSDK == null)
			anyChatCoreSDK = AnyChatCoreSDK.getInstance(MainApplication.getInstance().getApplicationContext());
		return anyChatCoreSDK;
	}
	/**
	 * Stores the context used for toasts, activity launches and media scans.
	 */
	public void setContent(Context mContext) {
		this.mContext = mContext;
	}

	public void setLockStateCallback(LockStateCallback lockStateCallback) {
		this.lockStateCallback = lockStateCallback;
	}

	public void setEm1907Callback(Em1907Callback em1907Callback) {
		this.em1907Callback = em1907Callback;
	}

	public void setBindDoorCallback(bindDoorCallback bindDoorBack) {
		this.bindDoorBack = bindDoorBack;
	}

	public void setBatteryCallback(BatteryCallback batteryCallback) {
		this.batteryCallback = batteryCallback;
	}

	public void setAnychatFileTransCallback(AnychatFileTransCallback fileTransCallback){
		this.fileTransCallback = fileTransCallback;
	}

	/**
	 * Extended buffers are ignored; only OnAnyChatTransBuffer drives replies.
	 */
	@Override
	public void OnAnyChatTransBufferEx(int i, byte[] bytes, int i1, int i2, int i3, int i4) {

	}

	/**
	 * Files received with ids 10 and 3 are moved under RollupPic, and ids 11 and 12 under
	 * RollupRec, each in a folder named after the sending user. Id 13 is handed over unmoved, and
	 * any other id is left where the SDK put it.
	 */
	@Override
	public void OnAnyChatTransFile(int dwUserId, String name, String tempPath, int i, int iMode, int dwTransId, int error) {
		MyLog.i(TAG, "OnAnyChatTransFile--FileName=" + name);
		// For the copied cases the steps run in order: copy, scan, delete the temp file, then drop
		// the pending task. The gallery sees the new file before the download list forgets it.
		// Only id 10 clears a photo task; id 3 copies without touching the task list.
		if(dwTransId == 10 || dwTransId == 3){
			String[] userPath = new String[]{"RollupPic", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(userPath);
			String desPath = buildDesPath(userPath, name);
			Utils.copyFile(tempPath, desPath);
			MediaScanner.getInstanc(mContext).scanFile(desPath, null);//重新扫描文件夹
			new File(tempPath).delete();
			if(dwTransId == 10)
				DownLoadConfig.getInstance().removePhotoDownLoadTast(name, desPath);
		}else if(dwTransId == 11){
			String[] userPath = new String[]{"RollupRec", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(userPath);
			String desPath = buildDesPath(userPath, name);
			Utils.copyFile(tempPath, desPath);
			MediaScanner.getInstanc(mContext).scanFile(desPath, null);//重新扫描文件夹
			new File(tempPath).delete();
			DownLoadConfig.getInstance().removeVideoDownLoadTast(name, desPath, true);
		} else if(dwTransId == 12){//下载截图缩略图
			String[] userPath = new String[]{"RollupRec", Utils.getUerNameByAnychatId(dwUserId)};
			Utils.createDirIfNotExist(userPath);
			String desPath = buildDesPath(userPath, name);
			Utils.copyFile(tempPath, desPath);
			MediaScanner.getInstanc(mContext).scanFile(desPath, null);//重新扫描文件夹
			new File(tempPath).delete();
			DownLoadConfig.getInstance().removeVideoThumbDownLoadTast(name, desPath);
		}else if(dwTransId == 13){
			// The temporary file is neither copied nor deleted here, so the receiver decides what
			// happens to it. Without a registered receiver it stays in place.
			if(fileTransCallback != null)
				fileTransCallback.receiveFile(tempPath);
		}

	}

	/**
	 * Keeps only the last path element of the name the peer sent, so "a/b/c.jpg" becomes "c.jpg";
	 * "." and ".." become "_". The result is the SD card path followed by folder, user and file
	 * name.
	 */
	private static String buildDesPath(String[] userPath, String name) {
		String fileName = new File(name).getName();
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = "_";
		}
		return Utils.getSDCardPath() + userPath[0] + File.separator + userPath[1] + File.separator + fileName;
	}

	/**
	 * Entry point for every text buffer from every peer. It first cancels the shared timeout, then
	 * may start binding, then takes exactly one branch: the exact word success or failure, a
	 * doorbell action, a JSON command, or a JSON notification. Text matching none of these is only
	 * logged.
	 */
	@Override
	public void OnAnyChatTransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
		// Decodes the whole array with the platform default charset; dwLen is only logged.
		String s = new String(lpBuf);
		MyLog.i(TAG, "lpBuf.lenght=" + dwLen);
		MyLog.i(TAG, TAG + ".OnAnyChatTransBuffer()" + s);
		MyLog.i(TAG, "清除超时定时器");
		if (overTimeTimer != null) {
			overTimeTimer.cancel();
			overTimeTimer = null;
		}
		// This check runs in addition to the dispatch below. A reply equal to number, or to 13,
		// starts binding and then still goes through the branches.
		if(number!=null){
			if(number.contentEquals(s) || "13".contentEquals(s)){
				bindDoorBack.startBind(dwUserId, lpBuf);
			}
		}

		// contentEquals needs an exact match, so "success" with any extra text falls through to
		// the later branches.
		if (s.contentEquals("success")) {
			mHandler.sendEmptyMessage(OPEN_DOOR_SUC);
		} else if (s.contentEquals("failure")) {
			mHandler.sendEmptyMessage(OPEN_DOOR_FAIL);
		} else if (s.contains("action:doorbell")) {
			// Rings are dropped unless visitor calls are enabled. Even then, they are accepted
			// only from a peer in the online friend list.
			if (MainApplication.isReceiveVisitorCall) {
				boolean isFriendCall = false;
				if (ControlCenter.mOnlineFriendIds != null) {
					for (int i = 0; i < ControlCenter.mOnlineFriendIds.size(); i++) {
						if (ControlCenter.mOnlineFriendIds.get(i) == dwUserId) {
							isFriendCall = true;
							break;
						}
					}
				}
				if (isFriendCall) {
					boolean isGateDev = false;
					// Auto-answer is set only when the ringing peer appears in Utils.deviceList
					// with device_type_id 1808 and the stored auto-answer setting is on. Ids are
					// compared as strings, so dwUserId is turned into text first.
					for (int i = 0; i < Utils.deviceList.size(); i++) {
						if (Utils.deviceList.get(i).get("device_anychat_id")
								.equals(dwUserId + "") && Utils.deviceList.get(i).get("device_type_id").equals("1808")) {
							isGateDev = true;
							break;
						}
					}
					Intent intent = new Intent(mContext, VideoCallActivity.class);
					if (s.contains("action:doorbell-sos"))
						intent.putExtra("type", "sos");
					if (isGateDev && SPUtils.getAutoAnserState(mContext)) {
						intent.putExtra("auto", true);
					}
					intent.putExtra("anychatid", dwUserId);
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} else {
				MyLog.i(TAG, "MainApplication.isReceiveVisitorCall==false");
			}
		} else if (s.contains("command")) {//自定义的json数据
			try {
				JSONObject jsonObject = new JSONObject(s);
				JSONObject cmd = jsonObject.getJSONObject("command");
				String type = cmd.getString("type");
				MyLog.i(TAG, "type =" + type);
				// Opens the gate call screen with the timestamp and gate device id from the peer,
				// plus the sender's own id.
				if (type.equals("requestGateCall")) {
					Intent intent = new Intent(mContext, VideoGateCallActivity.class);
					String timeStamp = cmd.getString("timeStamp");
					int gateDevAnychatId = cmd.getInt("gateDevAnychatId");
					intent.putExtra("timeStamp", timeStamp);
					intent.putExtra("gateDevAnychatId", gateDevAnychatId);
					intent.putExtra("dwUserid", dwUserId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (type.equals("GetAuthor") || type.equals("SetAuthor")) {
					String result = cmd.getString("result");
					if (result.equals("success")) {
						if (callback != null)
							callback.onSuccess(cmd.toString());
					} else {
						if (callback != null)
							callback.OnFail(type);
					}
				} else if (type.equals("Lock")) {//锁门
					mHandler.sendEmptyMessage(CLOSE_DOOR_SUC);
				} else if (type.equals("AddOtherUserDevice")) {
					String status = cmd.getString("status");
					if (status.equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("wifiInfo")) {
					String gate = cmd.getString("gateway");
					String ip = cmd.getString("ip");
					String elec= null;
					if (!cmd.isNull("mode"))
						elec = cmd.getString("mode");
					for (UserItem item : ControlCenter.mOnlineFriendItems) {
						if (item.getUserId() == dwUserId) {
							item.setGateWay(intToIp(Integer.parseInt(gate)));
							item.setIp(intToIp(Integer.parseInt(ip)));
							// Stored per user name in the electricityMode preferences file.
							SharedPreferences sp=MainApplication.getInstance().getSharedPreferences("electricityMode", Context.MODE_PRIVATE);
							try{
								int i=Integer.parseInt(elec);
								sp.edit().putInt(item.getUserName(),i).apply();
							}catch (NumberFormatException e){
								e.printStackTrace();
							}
							MyLog.d(TAG, "gateway = " + gate + "   " + item.getGateWay() + "    " + item.getIp());
						}

					}
				} else if(type.equals("alterElectricMode")){
					String result=cmd.getString("state");
					if (result.equals("success")) {
						callback.onSuccess(result);
					} else {
						callback.OnFail(result);
					}
				} else if (type.equals("refresh")) {
					if (cmd.getString("state").equals("success")) {
						String s1=cmd.getString("devicecount");
						deviceCount=Integer.parseInt(s1);
						if (deviceCount==0)
							callback.OnFail(s1);
						else
							callback.onSuccess(s1);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("device")) {
					if (cmd.getString("state").equals("success")) {
						String s1 = cmd.getString("dvindex");
						JSONArray a = cmd.getJSONArray("deviceMessage");
						for (int i = 0; i < a.length(); i++) {
							JSONObject obj = a.getJSONObject(i);
							String uid = obj.getString("deviceUid");
							SmartDevice device_old = null;
							for (int t = 0; t < deviceList.size(); t++) {
								if (deviceList.get(t).getDeviceUid().equals(uid)) {
									device_old = deviceList.remove(t);
								}
							}
							if (device_old == null) {
								device_old = new SmartDevice();
							}
							device_old.setDeviceName(obj.getString("deviceName"));
							device_old.setProfileId(obj.getString("profiledId"));
							device_old.setDeviceId(obj.getString("deviceId"));
							device_old.setZoneType(obj.getString("zoneType"));
							device_old.setDeviceUid(obj.getString("deviceUid"));
							device_old.setDeviceSate(obj.getString("deviceState"));
							setDeviceWithType(device_old);
						}
						// onSuccess receives the dvindex value from the reply.
						callback.onSuccess(s1);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("scene")) {
					// sceneList is cleared before the state is checked, so a failure leaves it
					// empty. The area branch does the same. areaDevice, sceneDevice and
					// irTranspDevice clear only on success and keep their old data on failure.
					sceneList.clear();
					if (cmd.getString("state").equals("success")) {
						JSONArray a = cmd.getJSONArray("scenes");
						for (int i = 0; i < a.length(); i++) {
							SmartScene obj = new SmartScene();
							JSONObject obj1 = a.getJSONObject(i);
							obj.setSceneName(obj1.getString("sceneName"));
							obj.setSceneId(obj1.getString("sceneId"));
							sceneList.add(obj);
						}
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("area")) {
					areaList.clear();
					if (cmd.getString("state").equals("success")) {
						JSONArray a = cmd.getJSONArray("areas");
						for (int i = 0; i < a.length(); i++) {
							SmartArea obj = new SmartArea();
							JSONObject obj1 = a.getJSONObject(i);
							obj.setAreaName(obj1.getString("areaName"));
							obj.setAreaId(obj1.getString("areaId"));
							areaList.add(obj);
						}

						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("areaDevice")) {
					if (cmd.getString("state").equals("success")) {
						areaDeviceList.clear();
						JSONArray a = cmd.getJSONArray("areaAllUid");
						for (int i = 0; i < a.length(); i++) {
							JSONObject obj1 = a.getJSONObject(i);
							String uid = obj1.getString("areaUid");
							areaDeviceList.add(uid);
						}

						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}

				} else if (type.equals("sceneDevice")) {
					if (cmd.getString("state").equals("success")) {
						sceneDeviceList.clear();
						JSONArray a = cmd.getJSONArray("sceneAllUid");
						for (int i = 0; i < a.length(); i++) {

							SmartSceneDevice obj1 = new SmartSceneDevice();
							JSONObject a1 = a.getJSONObject(i);
							String uid = a1.getString("sceneUid");
							String uid1 = a1.getString("deviceState");
							obj1.setDeviceUid(uid);
							obj1.setDeviceState(uid1);
							sceneDeviceList.add(obj1);
						}

						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("irTranspDevice")) {
					if (cmd.getString("state").equals("success")) {
						irDeviceList.clear();
						JSONArray a = cmd.getJSONArray("irDevice");
						for (int i = 0; i < a.length(); i++) {
							SmartIrDevice obj1 = new SmartIrDevice();
							JSONObject a1 = a.getJSONObject(i);
							String name = a1.getString("irDeviceName");
							String type1 = a1.getString("irDeviceType");
							String index = a1.getString("irDeviceIndex");
							obj1.setIrDeviceName(name);
							obj1.setIrDeviceType(type1);
							obj1.setIrDeviceIndex(index);
							irDeviceList.add(obj1);
						}

						callback.onSuccess(null);
					} else {
						// Failure is reported as "noDevice" rather than null.
						callback.OnFail("noDevice");
					}
				} else if (type.equals("irDevice")) {
					if (cmd.getString("state").equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("irDeviceCode")) {
					if (cmd.getString("state").equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("irDeviceAirCode")) {
					// Success is reported as key_airValue; for example, key "power" and value "26"
					// give "power_26".
					String state = cmd.getString("state");
					String key = cmd.getString("irDeviceKey");
					String airValue = cmd.getString("airValue");
					if (state.equals("success"))
						callback.onSuccess(key + "_" + airValue);
					else
						callback.OnFail(null);
				} else if (type.equals("alarm")) {
					// An alarmsensor reply refills alarmTimeList; for example, "12:00" with state
					// "1" gives "12:00alarm1". A temperaterhumi reply only updates temperater and
					// humidity. Any other sensor value changes nothing but still reports success.
					if (cmd.getString("state").equals("success")) {
						String s1=cmd.getString("sensor");
						if (s1.equals("alarmsensor")){
							if (alarmTimeList==null)
								alarmTimeList=new ArrayList<>();
							else
								alarmTimeList.clear();
							JSONArray a = cmd.getJSONArray("alarms");
							for (int i = 0; i < a.length(); i++) {
								JSONObject obj1 = a.getJSONObject(i);
								String str=obj1.getString("alarmRecord") ;
								String str1=obj1.getString("alarmState");
								alarmTimeList.add(str+ SPLIT +str1);
							}
						}else if (s1.equals("temperaterhumi")){
							temperater=cmd.getString("temperater");
							humidity=cmd.getString("humidity");
						}

						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("pushOn")) {
					System.out.println("开启报警sensor推送返回成功");
					if (cmd.getString("state").equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("pushOff")) {
					System.out.println("取消报警sensor推送返回成功");
					if (cmd.getString("state").equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("alterDevice")) {
					String state = cmd.getString("state");
					if (state.equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(state);
					}
				} else if (type.equals("alterScene")) {
					if (cmd.getString("state").equals("success")) {
						callback.onSuccess(null);
					} else {
						callback.OnFail(null);
					}
				} else if (type.equals("pushAlarm")) {
					// pushed alarms are ignored here
				}else if (type.equals("GetWifi") || type.equals("SetWifiInfo") || type.equals("GetMoveAlarm") || type.equals("SetMoveAlarm")||type.equals("GetEmail") ||type.equals("SetEmail")
						||type.equals("GetPhone") ||type.equals("SetPhone")||type.equals("GetGpsEnable")||type.equals("SetGpsEnable")
						||type.equals("GetGpsData")) {
					// This group of settings replies goes unparsed to em1907Callback with the
					// sender's id, and callback is not used. Without a registered receiver the
					// reply is dropped.
					if(em1907Callback != null)
						em1907Callback.result(dwUserId, cmd.toString());
				} else if (type.equals("timeout")) {
					// A timeout sent by a peer fails every receiver that is set, whatever kind of
					// request is waiting.
					if (callback != null)
						callback.OnFail(TIMEOUT);
					if (iotCallback!=null)
						iotCallback.OnFail("", TIMEOUT);
				} else if (type.equals("433BindDeviceCount")) {
					if (cmd.getString("state").equals("success")) {
						deviceCount=cmd.getInt("devicecount");
						iotCallback.onSuccess(deviceCount+"", "433BindDeviceCount");
					} else {
						iotCallback.OnFail("", "433BindDeviceCount");
					}
				} else if (type.equals("433Device")) {
					// Appends to iotDeviceLists without clearing, so the caller must empty it
					// before a fresh query. upData runs after onSuccess, so the three derived
					// lists are rebuilt only after the receiver returns.
					String state = cmd.getString("state");
					MyLog.i(TAG, "isClearDeviceLists==" + isClearDeviceLists);

					if (state.equals("success")) {
						JSONArray a = cmd.getJSONArray("deviceMessage");
						for (int i = 0; i < a.length(); i++) {
							IotDevice device=new IotDevice();
							JSONObject obj1 = a.getJSONObject(i);
							device.setDeviceID(obj1.getString("deviceID"));
							device.setDeviceName(obj1.getString("deviceName"));
							device.setDeviceType(obj1.getInt("deviceType"));
							device.setAthomeMode(obj1.getBoolean("isAtHomeMode"));
							device.setSirenLinkage(obj1.getBoolean("isLinkSiren"));
							iotDeviceLists.add(device);
						}
						iotCallback.onSuccess("", "433Device");
						upData();
					} else {
						iotCallback.OnFail("", "433Device");
					}
				} else if (type.equals("433AtHomeState")) {
					if (cmd.getString("state").equals("success")) {
						boolean atHomeState= cmd.getBoolean("atHomeState");
						// Dropped after a timeout, because the receiver was already told of the
						// failure. Failures are still reported.
						if (!isOverTime){
							iotCallback.onSuccess(atHomeState+"", "433AtHomeState");
						}

					} else {
						iotCallback.OnFail("", "433AtHomeState");
					}
				} else if (type.equals("433SirenSetting")) {
					if (cmd.getString("state").equals("success")) {
						// The curSirenSetting fields are overwritten, and linked devices are
						// appended to iotSirenLists without clearing it first.
						curSirenSetting.setSirenID(cmd.getString("sirenID"));
						curSirenSetting.setAlarmMode(cmd.getInt("alarmMode"));
						curSirenSetting.setAlarmTimeLong(cmd.getInt("alarmDuration"));
						curSirenSetting.setSoundGrade(cmd.getInt("alarmSoundGrade"));
						JSONArray a = cmd.getJSONArray("linkDeviceMessage");
						for (int i = 0; i < a.length(); i++) {
							IotDevice device=new IotDevice();
							JSONObject obj1 = a.getJSONObject(i);
							device.setDeviceID(obj1.getString("deviceID"));
							device.setDeviceName(obj1.getString("deviceName"));
							device.setDeviceType(obj1.getInt("deviceType"));
							iotSirenLists.add(device);
						}
						if (!isOverTime){
							iotCallback.onSuccess("", "433SirenSetting");
						}
					} else {
						iotCallback.OnFail("", "433SirenSetting");
					}
				} else if (type.equals("433AlarmRecord")) {
					if (cmd.getString("state").equals("success")) {

						// Records are appended to alarmLists; only clearData empties it.
						JSONArray a = cmd.getJSONArray("alarmRecord");
						for (int i = 0; i < a.length(); i++) {
							AlarmRecord record=new AlarmRecord();
							JSONObject obj1 = a.getJSONObject(i);
							record.setAlarmContent(obj1.getString("alarmContent"));
							record.setAlarmTime(obj1.getString("alarmTime"));
							alarmLists.add(record);
							MyLog.i(TAG, "record=="+record.toString());
						}
						iotCallback.onSuccess("", "433AlarmRecord");

					} else {
						iotCallback.OnFail("", "433AlarmRecord");
					}
				} else if (type.equals("433UpdateAtHomeState")) {
					if (cmd.getString("state").equals("success")) {
						if (!isOverTime){
							iotCallback.onSuccess("", "433UpdateAtHomeState");
						}
					} else {
						iotCallback.OnFail("", "433UpdateAtHomeState");
					}
				}else if (type.equals("433StopAlarm")) {
					if (cmd.getString("state").equals("success")) {
						if (!isOverTime){
							iotCallback.onSuccess("", "433StopAlarm");
						}
					} else {
						iotCallback.OnFail("", "433StopAlarm");
					}
				}
				else if (type.equals("433DeviceType")) {
					if (cmd.getString("state").equals("success")) {
						// The 433type number is reported as text. On failure the result is null
						// rather than empty text.
						int type433=cmd.getInt("433type");
						iotCallback.onSuccess(type433+"", "433DeviceType");
					} else {
						iotCallback.OnFail(null, "433DeviceType");
					}
				}else if (type.equals("433timeout")) {
					// Behaves like the local timer firing: it fails the typed receiver and sets
					// isOverTime.
					iotCallback.OnFail("", "timeout");
					isOverTime=true;

				}else if(type.equals("LastedPicsNames")){
					String result = cmd.getString("status");
					// imagesList is cleared only once status is success, so a failed reply keeps
					// the previous names. VideoNames follows the same rule.
					if(result.equals("success")){
						JSONArray a = cmd.getJSONArray("names");
						imagesList.clear();
						for (int i = 0; i < a.length(); i++) {
							String obj1 = a.getString(i);
							imagesList.add(obj1);
						}
						callback.onSuccess("LastedPicsNames");
					} else {
						callback.OnFail("LastedPicsNames");
					}
				}else if(type.equals("VideoNames")){
					String result = cmd.getString("status");
					if(result.equals("success")){
						videosList.clear();
						JSONArray a = cmd.getJSONArray("names");
						for (int i = 0; i < a.length(); i++) {
							String obj1 = a.getString(i);
							videosList.add(obj1);
						}
						callback.onSuccess("VideoNames");
					} else {
						callback.OnFail("VideoNames");
					}
				}else if(type.equals("MediaFile")){//下载请求反馈
					// Registers a download task for a file the peer agreed to send. The task
					// starts with status 1 and zero progress. It is filed as a photo for .jpg, as
					// a video for .mp4, and not filed for any other extension, although onSuccess
					// still fires. A sender with no known user name is reported as a failure.
					String result = cmd.getString("status");
					String fileName = cmd.getString("name");
					int dwTaskId = cmd.getInt("tastId");
					String userName = Utils.getUerNameByAnychatId(dwUserId);
					if(userName != null){
						DownLoadTast downLoadTast = new DownLoadTast();
						downLoadTast.fileName = fileName;
						downLoadTast.userName = userName;
						downLoadTast.dwUserId = dwUserId;
						downLoadTast.dwTaskId = dwTaskId;
						downLoadTast.transStatus = 1;
						downLoadTast.transProgress = 0;
						downLoadTast.bitRate = 0;
						if(result.equals("success")){
							if(fileName.endsWith(".jpg")){
								DownLoadConfig.getInstance().addPhotoDownLoadTast(downLoadTast);
							}else if(fileName.endsWith(".mp4")){
								DownLoadConfig.getInstance().addVideoDownLoadTast(downLoadTast);
							}
							callback.onSuccess("MediaFile:" + fileName);
						} else {
							callback.OnFail("MediaFile:" + fileName);
						}
					}else {
						callback.OnFail("MediaFile:" + fileName);
					}
				}else if(type.equals("VideoThumbnail")){
					String result = cmd.getString("status");
					String fileName = cmd.getString("name");
					int dwTaskId = cmd.getInt("tastId");
					String userName = Utils.getUerNameByAnychatId(dwUserId);
					if(userName != null){
						DownLoadTast downLoadTast = new DownLoadTast();
						// ".mp4" is replaced with ".jpg", so "clip.mp4" is recorded as "clip.jpg".
						// The receiver still gets the original name.
						downLoadTast.fileName = fileName.replace(".mp4", ".jpg");
						downLoadTast.userName = userName;
						downLoadTast.dwUserId = dwUserId;
						downLoadTast.dwTaskId = dwTaskId;
						downLoadTast.transStatus = 1;
						downLoadTast.transProgress = 0;
						downLoadTast.bitRate = 0;
						if(result.equals("success")){
							DownLoadConfig.getInstance().addVideoThumbDownLoadTast(downLoadTast);
							callback.onSuccess("VideoThumbnail:" + fileName);
						} else {
							callback.OnFail("VideoThumbnail:" + fileName);
						}
					}else {
						callback.OnFail("VideoThumbnail:" + fileName);
					}
				}else if(type.equals("LockRecord")){
					// All three lock-record branches append to lockRecords. LockRecord stores an
					// operation type; the HY and byPart variants store content text instead.
					if (cmd.getString("state").equals("success")) {
						JSONArray a = cmd.getJSONArray("lockReocrdMessage");
						for (int i = 0; i < a.length(); i++) {
							LockRecord record=new LockRecord();
							JSONObject obj1 = a.getJSONObject(i);
							record.setUserID(obj1.getString("userID"));
							record.setOperationType(obj1.getInt("operationType"));
							record.setOperationTime(obj1.getString("time"));
							lockRecords.add(record);
							MyLog.i(TAG, "record=="+record.toString());
						}
						iotCallback.onSuccess("", "LockRecord");
					} else {
						iotCallback.OnFail("", "LockRecord");
					}
				}else if(type.equals("LockInterimPw")){
					MyLog.i(TAG, "非测试是否支持临时密码功能");
					// Unlike most typed branches, this one and LockDynamicPw check iotCallback for
					// null first.
					if(iotCallback!=null){
						if (cmd.getString("state").equals("success")) {
							iotCallback.onSuccess("", "LockInterimPw");
						} else {
							iotCallback.OnFail("", "LockInterimPw");
						}
					}
				}else if(type.equals("LockRecordHY")){
					if (cmd.getString("state").equals("success")) {
						JSONArray a = cmd.getJSONArray("lockReocrdMessage");
						for (int i = 0; i < a.length(); i++) {
							LockRecord record=new LockRecord();
							JSONObject obj1 = a.getJSONObject(i);
							record.setUserID(obj1.getString("userID"));
							record.setContent(obj1.getString("content"));
							record.setOperationTime(obj1.getString("time"));
							lockRecords.add(record);
							MyLog.i(TAG, "record=="+record.toString());
						}
						iotCallback.onSuccess("", "LockRecordHY");
					} else {
						iotCallback.OnFail("", "LockRecordHY");
					}
				}else if(type.equals("LockRecordbyPart")){
					if (cmd.getString("state").equals("success")) {
						JSONArray a = cmd.getJSONArray("lockReocrdMessage");
						for (int i = 0; i < a.length(); i++) {
							LockRecord record=new LockRecord();
							JSONObject obj1 = a.getJSONObject(i);
							record.setUserID(obj1.getString("userID"));
							record.setContent(obj1.getString("content"));
							record.setOperationTime(obj1.getString("time"));
							lockRecords.add(record);
							MyLog.i(TAG, "record=="+record.toString());
						}
						iotCallback.onSuccess("", "LockRecordbyPart");
					} else {
						iotCallback.OnFail("", "LockRecordbyPart");
					}
				}else if(type.equals("LockDynamicPw")){
					MyLog.i(TAG, "设置动态密码结果返回");
					if(iotCallback!=null){
						if (cmd.getString("state").equals("success")) {
							iotCallback.onSuccess("", "LockDynamicPw");
						} else {
							iotCallback.OnFail("","LockDynamicPw");
						}
					}
				}else if(type.equals("PwOpenLock")){
					MyLog.i(TAG,"密码开锁结果返回");
					// Uses the same handler messages as the bare success or failure reply, so a
					// success also stops the watchdog that openDoorByPw started.
					if (cmd.getString("state").equals("success")) {
						mHandler.sendEmptyMessage(OPEN_DOOR_SUC);
					} else {
						mHandler.sendEmptyMessage(OPEN_DOOR_FAIL);
					}
				}else if(type.equals("LockStateCallBack")){
					int lockState = cmd.getInt("lockState");
					MyLog.i(TAG,"门锁状态上报  lockState=" + lockState);
					// Forwards the state the peer reported, together with its id; without a
					// registered receiver the state is only logged.
					if(lockStateCallback != null)
						lockStateCallback.resultState(dwUserId, lockState);
				}else if(type.equals("BindDevice")){
					MyLog.i(TAG, "新绑定返回:" + jsonObject.toString());
					String result = cmd.getString("result");
					if(number!=null){
						// Unlike the raw check at the top, 15 also counts as a match here. The
						// whole original buffer is passed to startBind.
						if(number.contentEquals(result) || "13".contentEquals(result) || "15".contentEquals(result))
							bindDoorBack.startBind(dwUserId, lpBuf);
					}
				}else if(type.equals("BatteryLevel")){
					MyLog.i(TAG, "电池电量返回：" + jsonObject.toString());
					String zigbeeId = cmd.getString("deviceId");
					int batteryLevel = cmd.getInt("percent");
					// The level is stored in ControlCenter before the receiver runs, so the
					// receiver already sees the updated value there.
					ControlCenter.getControlCenter().updateBatteryByAnychatId(dwUserId, batteryLevel);
					if(batteryCallback != null)
						batteryCallback.battery(dwUserId, zigbeeId, batteryLevel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(s.contains("notification")){//自定义的json数据
			try {
				JSONObject jsonObject = new JSONObject(s);
				JSONObject cmd = jsonObject.getJSONObject("notification");
				String type = cmd.getString("type");
				MyLog.i(TAG, "type =" + type);
				if(type.equals("enterRoomAndVideo")){
					Intent intent = new Intent(mContext, VideoCallActivity.class);
					intent.putExtra("type", "gateCall");
					int anychatId = cmd.getInt("deviceAnychatId");
					int dwRoomId = cmd.getInt("roomId");
					intent.putExtra("anychatid", anychatId);
					intent.putExtra("roomid", dwRoomId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnAnyChatSDKFilterData(final byte[] losszipbuf, final int lossziplen) {

	}

	/**
	 * Receives lock states pushed in LockStateCallBack commands, with the reporting peer's id.
	 */
	public interface LockStateCallback{
		void resultState(int dwUserId, int lockState);
	}

	/**
	 * Receives the raw JSON of the wifi, move-alarm, email, phone and GPS replies.
	 */
	public interface Em1907Callback{
		void result(int dwUserId, String result);
	}

	/**
	 * Receives the percentage and the deviceId string from a BatteryLevel command.
	 */
	public interface BatteryCallback{
		void battery(int dwUserId, String zigbeeId, int batteryLevel);
	}
	/**
	 * Gets the raw reply bytes when a reply matches number or one of the fixed results.
	 */
	public interface bindDoorCallback{
		void startBind(int dwUserId, byte[] lpBuf);
	}

	/**
	 * Receiver for untyped requests. Depending on the branch, result is null, a count, a name, or
	 * the type that failed.
	 */
	public interface AnychatCallback {
		void onSuccess(String result);

		void OnFail(String result);
	}
	/**
	 * Receiver for typed requests. type names the reply kind, or timeout, so one receiver can
	 * serve several requests.
	 */
	public interface AnychatIotCallback {
		void onSuccess(String result,String type);

		void OnFail(String result,String type);
	}

	/**
	 * Gets the SDK's temporary path for a file received with transfer id 13.
	 */
	public interface AnychatFileTransCallback{
		void receiveFile(String tempPath);
	}

	/**
	 * int转成字符串 a.b.c.d
	 */
	private String intToIp(int i) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(i & 0xFF).append(".").append(i >> 8 & 0xFF).append(".").append(i >> 16 & 0xFF).
				append(".").
				append(i >> 24 & 0xFF);
		return stringBuffer.toString();
	}
	/**
	 * Rebuilds three views of iotDeviceLists: at-home devices, siren-linked devices, and sirens
	 * (device type 7). A device can land in more than one view. The views are cleared first, so
	 * repeated calls do not duplicate entries.
	 */
	private void upData() {
		if(iotAtHomeLists != null){
			iotAtHomeLists.clear();
		}
		if(iotSirenLists_normal != null){
			iotSirenLists_normal.clear();
		}
		if(sirenLists != null){
			sirenLists.clear();
		}
		for (int i=0;i<iotDeviceLists.size();i++){
			if (iotDeviceLists.get(i).isAthomeMode()){
				iotAtHomeLists.add(iotDeviceLists.get(i));
			}
			if (iotDeviceLists.get(i).isSirenLinkage())
				iotSirenLists_normal.add(iotDeviceLists.get(i));
			if (iotDeviceLists.get(i).getDeviceType() == 7){
				sirenLists.add(iotDeviceLists.get(i));
			}
			MyLog.i(TAG, iotDeviceLists.get(i).toString());
		}
	}

	/**
	 * Builds a fixed two-device list, a type-7 siren and a sensor with siren linkage, in the shape
	 * upData sorts.
	 */
	private ArrayList<IotDevice> testData(){
		ArrayList<IotDevice> deviceLists = new ArrayList<>();
		ArrayList<String> devices1 = new ArrayList<>();
		IotDevice iotDevice2 = new IotDevice();
		iotDevice2.setDeviceName("无线警号（门口）");
		iotDevice2.setDeviceID("LH0101010000045");
		iotDevice2.setDeviceType(7);
		deviceLists.add(iotDevice2);


		IotDevice iotDevice1 = new IotDevice();
		iotDevice1.setDeviceName("门磁");
		iotDevice1.setDeviceID("LH0101010000042");
		iotDevice1.setSirenLinkage(true);
		devices1.add("LH0101010000045");
		deviceLists.add(iotDevice1);
		return deviceLists;
	}

	/**
	 * Labels a device from its device and profile ids, then appends it to deviceList. Both ids are
	 * parsed as signed 16-bit values, so they must be decimal text in -32768..32767. For example,
	 * profile "260" equals 0x0104 and device "257" equals 0x101, which gives the dimmable-light
	 * label.
	 */
	private void setDeviceWithType(SmartDevice device) {
		int deviceType = Short.parseShort(device.getDeviceId());
		int profileId = Short.parseShort(device.getProfileId());
		if (profileId == 0x0104) {
			if (deviceType == 0x02) {
				device.setDeviceType("开关");
			} else if (deviceType == 0x09) {
				device.setDeviceType("电源插座");
			} else if (deviceType == 0x0a) {
				device.setDeviceType("门锁");
			} else if (deviceType == 0x51) {
				device.setDeviceType("智能插座");
			} else if (deviceType == 0x100) {
				device.setDeviceType("开关灯");
			} else if (deviceType == 0x101) {
				device.setDeviceType("调光灯");
			} else if (deviceType == 0x161) {
				device.setDeviceType("红外");
			} else if (deviceType == 0x102) {
				device.setDeviceType("调色灯");
			} else if (deviceType == 0x202) {
				device.setDeviceType("窗帘");
			} else if (deviceType == 0x302) {
				device.setDeviceType("湿度传感器");
			} else if (deviceType == 0x402) {
				// Type 0x402 is split further by zone type, also parsed as a short. Unknown zones
				// get the "other" label.
				int profileType = Short.parseShort(device.getZoneType());
				if (profileType == 13) {
					device.setDeviceType("人体传感器");
				} else if (profileType == 21) {
					device.setDeviceType("门磁传感器");
				} else if (profileType == 40) {
					device.setDeviceType("烟雾传感器");
				} else if (profileType == 42) {
					device.setDeviceType("水位传感器");
				} else if (profileType == 43) {
					device.setDeviceType("气体传感器");
				} else if (profileType == 0x7fc5) {
					device.setDeviceType("一氧化碳传感器");
				} else {
					device.setDeviceType("其它");
				}
			} else {
				device.setDeviceType("其它");
			}
		}

		// profile id is parsed as a signed short, so compare against the signed value
		if (profileId == (short) 0xc0de) {
			// A profile string of "-16162" matches, since (short)0xc0de is -16162. A profile
			// matching neither block leaves the device type as it was, but the device is still
			// added.
			if (deviceType == 0x0000) {
				device.setDeviceType("开关灯");
			} else if (deviceType == 0x0100) {
				device.setDeviceType("调光灯");
			} else if (deviceType == 0x0210) {
				device.setDeviceType("彩灯");
			} else if (deviceType == 0x0220) {
				device.setDeviceType("色温灯");
			} else {
				device.setDeviceType("其它");
			}
		}

		deviceList.add(device);
	}

	/**
	 * Empties the smart-home lists and alarmLists. iotDeviceLists, the derived 433 lists,
	 * lockRecords, the media name lists and alarmTimeList are left as they are.
	 */
	public void clearData() {
		if (!deviceList.isEmpty())
			deviceList.clear();
		if (!sceneList.isEmpty())
			sceneList.clear();
		if (!areaList.isEmpty())
			areaList.clear();
		if (!areaDeviceList.isEmpty())
			areaDeviceList.clear();
		if (!sceneDeviceList.isEmpty())
			sceneDeviceList.clear();
		if (!irDeviceList.isEmpty())
			irDeviceList.clear();
		if(alarmLists!=null){
			if (!alarmLists.isEmpty())
				alarmLists.clear();
		}

	}

	/**
	 * Sends the plain text OpenDoor, not JSON; the peer answers with a bare success or failure.
	 * The 15-second sendRequest timeout is not used here; recordRunTime arms the separate watchdog
	 * instead.
	 */
	public void openDoorAction(int anyChatId){
		openDoorId = anyChatId;
		MyLog.i(TAG, "id：" + openDoorId);
		byte[] openDoor = "OpenDoor".getBytes();
		// The SDK's return value is only logged.
		int mflag = anyChatCoreSDK.TransBuffer(anyChatId, openDoor, openDoor.length);
		MyLog.i(TAG, "flag:" + mflag);
		recordRunTime();
	}

	/**
	 * Sends requestLock as JSON and returns the SDK's result. No watchdog is armed, and a Lock
	 * reply shows the command-sent toast.
	 */
	public int closeDoorAction(int anyChatId){
		closeDoorId = anyChatId;
		MyLog.i(TAG, "id：" + closeDoorId);
		byte[] closeDoor = "{\"command\":{\"type\":\"requestLock\"}}".getBytes();
		int mflag = anyChatCoreSDK.TransBuffer(anyChatId, closeDoor, closeDoor.length);
		MyLog.i(TAG, "flag:" + mflag);
		return mflag;
	}

	/**
	 * Arms the same watchdog as openDoorAction; the answer comes back as a PwOpenLock command.
	 */
	public void openDoorByPw(int anyChatId, String openPw){
		byte[] cmd = RequestIotDevice.requestPwOpenLock(openPw);
		openDoorId = anyChatId;
		MyLog.i(TAG, "密码开锁ID id：" + openDoorId);
		int mflag = anyChatCoreSDK.TransBuffer(anyChatId, cmd, cmd.length);
		MyLog.i(TAG, "flag:" + mflag);
		recordRunTime();
	}

	public void setWifi(int anyChatId, String open, String ssid, String keyword, int securityMode){
		// The JSON is built by joining strings, so the values are inserted exactly as given;
		// securityMode is sent as a quoted string.
		String str="{\"command\":{\"type\":\"requestSetWifiInfo\", \"isOpend\":\"" + open +"\", \"ssid\":\""+ssid+"\", " +
				"\"password\":\""+keyword+"\", \"wifiType\":\""+securityMode+"\"}}";
		// The logged copy replaces the exact password text with ***.
		MyLog.i(TAG, "s=" + str.replace("\"password\":\"" + keyword + "\"", "\"password\":\"***\""));
		byte[] s = str.getBytes();
		int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestSetWifiInfo flag:" + mflag);
	}

	/**
	 * None of the settings getters and setters arm a timeout. Replies of their types reach
	 * em1907Callback.
	 */
	public void getWifi(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetWifi\"}}".getBytes();
		int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetWifi flag:" + mflag);
	}

	/**
	 * Built with JSONObject, so the four flags go out as JSON booleans rather than strings.
	 */
	public void setMoveAlarm(int anyChatId, boolean isEnable, boolean isSendEmail, boolean isSendSms, boolean isCall){
		try {
			JSONObject object = new JSONObject();
			object.put("type", "requestSetMoveAlarm");
			object.put("move_enable", isEnable);
			object.put("isSendEmail", isSendEmail);
			object.put("isSendSms", isSendSms);
			object.put("isCall", isCall);

			JSONObject o = new JSONObject();
			o.put("command", object);
			MyLog.i(TAG, "DATA=" + o.toString());
			byte[] s = o.toString().getBytes();
			int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
			MyLog.i(TAG, "requestSetMoveAlarm flag:" + mflag);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMoveAlarm(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetMoveAlarm\"}}".getBytes();
		int m = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetMoveAlarm flag:" + m);
	}

	public void getEmail(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetEmail\"}}".getBytes();
		int m = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetEmail flag:" + m);
	}

	public void setEmai(int anyChatId, String email){
		try {
			JSONObject object = new JSONObject();
			object.put("type", "requestSetEmail");
			object.put("email", email);

			JSONObject o = new JSONObject();
			o.put("command", object);
			MyLog.i(TAG, "DATA=" + o.toString());
			byte[] s = o.toString().getBytes();
			int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
			MyLog.i(TAG, "requestSetEmail flag:" + mflag);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getPhone(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetPhone\"}}".getBytes();
		int m = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetPhone flag:" + m);
	}

	public void setPhone(int anyChatId, String phone){
		try {
			JSONObject object = new JSONObject();
			object.put("type", "requestSetPhone");
			// The key is "Phone" with a capital P.
			object.put("Phone", phone);

			JSONObject o = new JSONObject();
			o.put("command", object);
			MyLog.i(TAG, "DATA=" + o.toString());
			byte[] s = o.toString().getBytes();
			int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
			MyLog.i(TAG, "receivePhoneSet flag:" + mflag);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getGpsEnable(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetGpsEnable\"}}".getBytes();
		int m = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetGpsEnable flag:" + m);
	}

	public void setGpsEnable(int anyChatId, boolean isEnable){
		try {
			JSONObject object = new JSONObject();
			object.put("type", "requestSetGpsEnable");
			object.put("gps_enable", isEnable);

			JSONObject o = new JSONObject();
			o.put("command", object);
			MyLog.i(TAG, "DATA=" + o.toString());
			byte[] s = o.toString().getBytes();
			int mflag = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
			MyLog.i(TAG, "requestSetGpsEnable flag:" + mflag);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getGpsData(int anyChatId){
		byte[] s = "{\"command\":{\"type\":\"requestGetGpsData\"}}".getBytes();
		int m = anyChatCoreSDK.TransBuffer(anyChatId, s, s.length);
		MyLog.i(TAG, "requestGetGpsData flag:" + m);
	}

	/**
	 * Replaces any running watchdog, so repeated presses keep a single 15-second deadline counted
	 * from the latest one. When it fires it posts OPEN_DOOR_FAIL.
	 */
	private void recordRunTime(){
		if (overOpenLockTimeTimer != null) {
			overOpenLockTimeTimer.cancel();
			overOpenLockTimeTimer = null;
		}
		overOpenLockTimeTimer = new Timer();
		overOpenLockTimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(OPEN_DOOR_FAIL);
			}
		}, 15000);
	}
}
