/*
 * Stand-in for the AnyChat SDK: a plain in-process replacement for the video-call SDK and its media
 * server (no media, no network). It keeps the event handlers the app registers (one per kind, the
 * last Set* call wins, removeEvent clears the slots that hold the given object), answers Connect,
 * Login and EnterRoom through those handlers on the main looper, as the real SDK does
 * asynchronously, and records every call the app makes to the outside (buffers, call control,
 * speak/camera control, record and snapshot, room and session calls) in SENT.
 *
 * A run plays the server and the devices through the static hooks: registerUser, setFriendStatus,
 * setConnectResult, setLoginResult, setRoomUsers, setTransTask, beginTransFile, and the deliver*
 * methods that hand the app a device's message (deliverTransBuffer, deliverTransFile,
 * deliverVideoCallEvent, deliverUserAtRoom, deliverLinkClose). Delivered events are posted to the
 * main looper too. Friends' statuses reach only a logged-in app.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnyChatCoreSDK {

	/** Error code the SDK calls return on success. */
	public static final int GV_ERR_SUCCESS = 0;
	/** Returned by calls that need a logged-in session when there is none. */
	public static final int GV_ERR_NOTLOGIN = 2;
	/** Returned by QueryTransTaskInfo / CancelTransTask for an unknown task. */
	public static final int GV_ERR_TASKNOTEXIST = 710;

	/** One call the app made to the outside. */
	public static class Sent {
		/** SDK method name, e.g. "TransBuffer", "VideoCallControl", "UserSpeakControl". */
		public final String method;
		/** Target user id (-1 = self / room), or room id for EnterRoom. */
		public final int userId;
		/** The other int arguments in call order. */
		public final int[] args;
		/** String argument, if any (user string, file name, login name...). */
		public final String str;
		/** Bytes sent by TransBuffer (the first len bytes, at most the array). */
		public final byte[] data;

		Sent(String method, int userId, int[] args, String str, byte[] data) {
			this.method = method;
			this.userId = userId;
			this.args = args;
			this.str = str;
			this.data = data;
		}

		/** The buffer as text (platform charset, as the app encodes it). */
		public String text() {
			return data == null ? null : new String(data);
		}

		@Override
		public String toString() {
			return method + "(" + userId + "," + Arrays.toString(args) + "," + (data != null ? text() : str) + ")";
		}
	}

	/** Everything the app sent, oldest first. A test reads it and may clear it. */
	public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<Sent>());

	// ---- server-side state a run sets up ----
	private static final Map<Integer, String> userNames = new HashMap<Integer, String>();
	private static final Map<Integer, Integer> friendStatus = new HashMap<Integer, Integer>();
	private static final Map<Integer, List<Integer>> roomUsers = new HashMap<Integer, List<Integer>>();
	private static final Map<Integer, int[]> transTasks = new HashMap<Integer, int[]>();
	private static final Map<Integer, Integer> sdkOptionInt = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> sdkOptionString = new HashMap<Integer, String>();
	private static boolean connectResult = true;
	private static int loginErrorCode = 0;
	private static int nextUserId = 100001;

	private static AnyChatCoreSDK instance;

	public static CameraHelper mCameraHelper = new CameraHelper();
	public VideoHelper mVideoHelper = new VideoHelper();
	public SensorHelper mSensorHelper = new SensorHelper();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	private AnyChatBaseEvent baseEvent;
	private AnyChatUserInfoEvent userInfoEvent;
	private AnyChatVideoCallEvent videoCallEvent;
	private AnyChatTransDataEvent transDataEvent;
	private AnyChatRecordEvent recordEvent;

	private boolean connected;
	private int selfUserId = -1;
	private int roomId = -1;
	/** Users with an open call (requested, received or started and not finished). */
	private final Set<Integer> callPeers = new HashSet<Integer>();
	private final Map<Integer, Long> recordStart = new HashMap<Integer, Long>();
	/** Users whose camera the app opened (UserCameraControl 1) in the current room. */
	private final Set<Integer> openCameras = new HashSet<Integer>();
	private String selectedCapture;

	private AnyChatCoreSDK(Context ctx) {
		if (ctx != null)
			context = ctx.getApplicationContext();
	}

	/** One SDK per process, as the app expects; a null context reuses the existing one. */
	public static synchronized AnyChatCoreSDK getInstance(Context ctx) {
		if (instance == null) {
			instance = new AnyChatCoreSDK(ctx);
		} else if (instance.context == null && ctx != null) {
			instance.context = ctx.getApplicationContext();
		}
		return instance;
	}

	// ------------------------------------------------------------------ handlers

	public void SetBaseEvent(AnyChatBaseEvent e) {
		baseEvent = e;
	}

	public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
		userInfoEvent = e;
	}

	public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
		videoCallEvent = e;
	}

	public void SetTransDataEvent(AnyChatTransDataEvent e) {
		transDataEvent = e;
	}

	public void SetRecordSnapShotEvent(AnyChatRecordEvent e) {
		recordEvent = e;
	}

	/** Clears every handler slot that currently holds this object. */
	public void removeEvent(Object o) {
		if (baseEvent == o)
			baseEvent = null;
		if (userInfoEvent == o)
			userInfoEvent = null;
		if (videoCallEvent == o)
			videoCallEvent = null;
		if (transDataEvent == o)
			transDataEvent = null;
		if (recordEvent == o)
			recordEvent = null;
	}

	// ------------------------------------------------------------------ options

	public static void SetSDKOptionInt(int optName, int value) {
		synchronized (sdkOptionInt) {
			sdkOptionInt.put(optName, value);
		}
	}

	public static int GetSDKOptionInt(int optName) {
		synchronized (sdkOptionInt) {
			Integer v = sdkOptionInt.get(optName);
			return v == null ? 0 : v;
		}
	}

	public static void SetSDKOptionString(int optName, String value) {
		synchronized (sdkOptionString) {
			sdkOptionString.put(optName, value);
		}
	}

	// ------------------------------------------------------------------ session

	public void InitSDK(int osVersion, int flags) {
	}

	public void Connect(String ip, int port) {
		record("Connect", port, new int[0], ip, null);
		final boolean ok = connectResult;
		connected = ok;
		post(new Runnable() {
			public void run() {
				if (baseEvent != null)
					baseEvent.OnAnyChatConnectMessage(ok);
			}
		});
	}

	public void Login(final String userName, String password) {
		record("Login", -1, new int[0], userName, null);
		final int code;
		final int uid;
		synchronized (AnyChatCoreSDK.class) {
			code = connected ? loginErrorCode : GV_ERR_NOTLOGIN;
			uid = code == 0 ? idForName(userName) : -1;
		}
		if (code == 0)
			selfUserId = uid;
		post(new Runnable() {
			public void run() {
				if (baseEvent != null)
					baseEvent.OnAnyChatLoginMessage(uid, code);
			}
		});
	}

	public void Logout() {
		record("Logout", selfUserId, new int[0], null, null);
		selfUserId = -1;
		roomId = -1;
		connected = false;
		callPeers.clear();
	}

	public void Release() {
		record("Release", -1, new int[0], null, null);
		synchronized (AnyChatCoreSDK.class) {
			if (instance == this)
				instance = null;
		}
	}

	public void EnterRoom(final int dwRoomId, String password) {
		record("EnterRoom", dwRoomId, new int[0], password, null);
		final int code = selfUserId != -1 ? 0 : GV_ERR_NOTLOGIN;
		if (code == 0)
			roomId = dwRoomId;
		post(new Runnable() {
			public void run() {
				if (baseEvent != null)
					baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, code);
				if (code == 0 && baseEvent != null) {
					List<Integer> users = roomUsersOf(dwRoomId);
					baseEvent.OnAnyChatOnlineUserMessage(users.size(), dwRoomId);
				}
			}
		});
	}

	public void LeaveRoom(int dwRoomId) {
		record("LeaveRoom", dwRoomId, new int[0], null, null);
		roomId = -1;
		openCameras.clear();
	}

	public String GetUserName(int dwUserId) {
		synchronized (AnyChatCoreSDK.class) {
			return userNames.get(dwUserId);
		}
	}

	/** 0 offline, 1 online, as the server last reported (setFriendStatus); 0 for all when not logged in. */
	public int GetFriendStatus(int dwUserId) {
		if (selfUserId == -1)
			return 0;
		synchronized (AnyChatCoreSDK.class) {
			Integer s = friendStatus.get(dwUserId);
			return s == null ? 0 : s;
		}
	}

	// ------------------------------------------------------------------ data

	/** Sends a transparent buffer; the stand-in records the first len bytes. */
	public int TransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
		int n = Math.max(0, Math.min(dwLen, lpBuf == null ? 0 : lpBuf.length));
		byte[] copy = lpBuf == null ? new byte[0] : Arrays.copyOf(lpBuf, n);
		record("TransBuffer", dwUserId, new int[]{dwLen}, null, copy);
		return selfUserId != -1 ? GV_ERR_SUCCESS : GV_ERR_NOTLOGIN;
	}

	/** infoType 1 progress, 2 bit rate, 3 status (1 waiting, 2 running, 3 done, 4 cancelled, 5 failed). */
	public int QueryTransTaskInfo(int dwUserId, int dwTaskId, int infoType, AnyChatOutParam outParam) {
		int[] t;
		synchronized (transTasks) {
			t = transTasks.get(dwTaskId);
		}
		if (t == null)
			return GV_ERR_TASKNOTEXIST;
		if (infoType == 1)
			outParam.SetIntValue(t[1]);
		else if (infoType == 2)
			outParam.SetIntValue(t[2]);
		else if (infoType == 3)
			outParam.SetIntValue(t[0]);
		else
			return GV_ERR_TASKNOTEXIST;
		return GV_ERR_SUCCESS;
	}

	public int CancelTransTask(int dwUserId, int dwTaskId) {
		record("CancelTransTask", dwUserId, new int[]{dwTaskId}, null, null);
		synchronized (transTasks) {
			int[] t = transTasks.get(dwTaskId);
			if (t == null)
				return GV_ERR_TASKNOTEXIST;
			t[0] = 4;
		}
		return GV_ERR_SUCCESS;
	}

	// ------------------------------------------------------------------ video call

	/** 1 request, 2 reply, 3 start, 4 finish. A finish of an open call is echoed back as event 4, as the server does. */
	public int VideoCallControl(int dwEventType, final int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String szUserStr) {
		record("VideoCallControl", dwUserId, new int[]{dwEventType, dwErrorCode, dwFlags, dwParam}, szUserStr, null);
		if (selfUserId == -1)
			return GV_ERR_NOTLOGIN;
		if (dwEventType == 1) {
			callPeers.add(dwUserId);
		} else if (dwEventType == 2 && dwErrorCode != 0) {
			callPeers.remove(dwUserId);
		} else if (dwEventType == 4) {
			if (callPeers.remove(dwUserId)) {
				post(new Runnable() {
					public void run() {
						if (videoCallEvent != null)
							videoCallEvent.OnAnyChatVideoCallEvent(4, dwUserId, 0, 0, 0, "");
					}
				});
			}
		}
		return GV_ERR_SUCCESS;
	}

	// ------------------------------------------------------------------ media

	public int UserSpeakControl(int dwUserId, int bOpen) {
		record("UserSpeakControl", dwUserId, new int[]{bOpen}, null, null);
		return GV_ERR_SUCCESS;
	}

	public int UserCameraControl(int dwUserId, int bOpen) {
		record("UserCameraControl", dwUserId, new int[]{bOpen}, null, null);
		if (bOpen == 1 && roomId != -1)
			openCameras.add(dwUserId);
		else if (bOpen == 0)
			openCameras.remove(dwUserId);
		return GV_ERR_SUCCESS;
	}

	/** 2 (opened) for a camera the app opened in the room, 0 (no camera) otherwise. */
	public int GetCameraState(int dwUserId) {
		return openCameras.contains(dwUserId) ? 2 : 0;
	}

	/** An opened camera sends 320x240 frames (no pixels here). */
	public int GetUserVideoWidth(int dwUserId) {
		return openCameras.contains(dwUserId) ? 320 : 0;
	}

	public int GetUserVideoHeight(int dwUserId) {
		return openCameras.contains(dwUserId) ? 240 : 0;
	}

	public void SetVideoPos(int dwUserId, Surface surface, int left, int top, int right, int bottom) {
	}

	public String[] EnumVideoCapture() {
		return new String[0];
	}

	public void SelectVideoCapture(String captureName) {
		selectedCapture = captureName;
	}

	/**
	 * bStart 1 starts recording the user, 0 stops it and reports the file through OnAnyChatRecordEvent.
	 * The file goes where option 12 points, under the name rule option 140 picks: rule 0 (the only
	 * one here) is a day folder and the user's id and name, dir/yyyy-MM-dd/id_name_HHmmss.mp4.
	 */
	public int StreamRecordCtrlEx(final int dwUserId, int bStart, final int dwFlags, final int dwParam, final String szUserStr) {
		record("StreamRecordCtrlEx", dwUserId, new int[]{bStart, dwFlags, dwParam}, szUserStr, null);
		if (bStart == 1) {
			recordStart.put(dwUserId, System.currentTimeMillis());
			return GV_ERR_SUCCESS;
		}
		Long start = recordStart.remove(dwUserId);
		if (start == null)
			return GV_ERR_SUCCESS;
		final int elapse = (int) ((System.currentTimeMillis() - start) / 1000);
		String dir;
		synchronized (sdkOptionString) {
			dir = sdkOptionString.get(12);
		}
		java.util.Date now = new java.util.Date();
		final String path = writeFile(dir == null ? null : dir + File.separator + new java.text.SimpleDateFormat("yyyy-MM-dd").format(now),
				dwUserId + "_" + GetUserName(dwUserId) + "_" + new java.text.SimpleDateFormat("HHmmss").format(now) + ".mp4", null);
		post(new Runnable() {
			public void run() {
				if (recordEvent != null)
					recordEvent.OnAnyChatRecordEvent(dwUserId, path != null ? 0 : 1, path, elapse, dwFlags, dwParam, szUserStr);
			}
		});
		return GV_ERR_SUCCESS;
	}

	/** Writes a blank 320x240 JPEG frame and reports it through OnAnyChatSnapShotEvent. */
	public int SnapShot(final int dwUserId, int dwFlags, int dwParam) {
		record("SnapShot", dwUserId, new int[]{dwFlags, dwParam}, null, null);
		final String path = writeFile(null, "snap_" + dwUserId + "_" + System.currentTimeMillis() + ".jpg",
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		post(new Runnable() {
			public void run() {
				if (recordEvent != null)
					recordEvent.OnAnyChatSnapShotEvent(dwUserId, path != null ? 0 : 1, path, 320, 240, "");
			}
		});
		return GV_ERR_SUCCESS;
	}

	// ------------------------------------------------------------------ helpers of the SDK

	public static class CameraHelper {
		public int GetCameraNumber() {
			return 0;
		}

		public void SelectVideoCapture(int index) {
		}
	}

	public static class VideoHelper {
		private final List<Integer> videoUsers = new ArrayList<Integer>();

		/** Binds a surface and returns its index. */
		public int bindVideo(SurfaceHolder holder) {
			videoUsers.add(-1);
			return videoUsers.size() - 1;
		}

		public void SetVideoUser(int index, int userId) {
			if (index >= 0 && index < videoUsers.size())
				videoUsers.set(index, userId);
		}
	}

	public static class SensorHelper {
		public void InitSensor(Context ctx) {
		}
	}

	// ================================================================== test hooks

	/** Forgets the SDK instance, everything recorded and all server state. */
	public static synchronized void resetForTest() {
		instance = null;
		SENT.clear();
		userNames.clear();
		friendStatus.clear();
		roomUsers.clear();
		synchronized (transTasks) {
			transTasks.clear();
		}
		synchronized (sdkOptionInt) {
			sdkOptionInt.clear();
		}
		synchronized (sdkOptionString) {
			sdkOptionString.clear();
		}
		connectResult = true;
		loginErrorCode = 0;
		nextUserId = 100001;
	}

	/** Registers a user (account or device) with the server: GetUserName answers with it and Login with that name gets this id. */
	public static synchronized void registerUser(int userId, String name) {
		userNames.put(userId, name);
	}

	public static synchronized void setConnectResult(boolean ok) {
		connectResult = ok;
	}

	/** Error code the next Login answers with (0 = success). */
	public static synchronized void setLoginResult(int errorCode) {
		loginErrorCode = errorCode;
	}

	/** Users the server reports in a room when the app enters it. */
	public static synchronized void setRoomUsers(int roomId, int... userIds) {
		List<Integer> l = new ArrayList<Integer>();
		for (int id : userIds)
			l.add(id);
		roomUsers.put(roomId, l);
	}

	/** State of a file transfer task: status (1..5), progress (0..100), bit rate. */
	public static void setTransTask(int taskId, int status, int progress, int bitRate) {
		synchronized (transTasks) {
			transTasks.put(taskId, new int[]{status, progress, bitRate});
		}
	}

	/** Online status change of a friend (1 online, 0 offline); reported to the user-info handler of a logged-in app. */
	public static void setFriendStatus(final int userId, final int status) {
		synchronized (AnyChatCoreSDK.class) {
			friendStatus.put(userId, status);
		}
		final AnyChatCoreSDK sdk = instance;
		if (sdk != null && sdk.selfUserId != -1) {
			sdk.post(new Runnable() {
				public void run() {
					if (sdk.userInfoEvent != null)
						sdk.userInfoEvent.OnAnyChatFriendStatus(userId, status);
				}
			});
		}
	}

	/** A device's transparent buffer reaching the app, as OnAnyChatTransBuffer on the registered handler. */
	public static void deliverTransBuffer(final int fromUserId, final byte[] buf) {
		final AnyChatCoreSDK sdk = requireInstance();
		sdk.post(new Runnable() {
			public void run() {
				if (sdk.transDataEvent != null)
					sdk.transDataEvent.OnAnyChatTransBuffer(fromUserId, buf, buf.length);
			}
		});
	}

	public static void deliverTransBuffer(int fromUserId, String text) {
		deliverTransBuffer(fromUserId, text.getBytes());
	}

	/** A device starts sending the app a file: the task runs (status 2) until deliverTransFile ends it. */
	public static void beginTransFile(int fromUserId, int taskId) {
		setTransTask(taskId, 2, 0, 0);
	}

	/** A file a device sent, already received into tempFilePath; lParam is the app's transfer kind (3, 10, 11, 12, 13). */
	public static void deliverTransFile(final int fromUserId, final String fileName, final String tempFilePath,
										final int wParam, final int lParam, final int taskId) {
		final AnyChatCoreSDK sdk = requireInstance();
		setTransTask(taskId, 3, 100, 0);
		sdk.post(new Runnable() {
			public void run() {
				if (sdk.transDataEvent != null)
					sdk.transDataEvent.OnAnyChatTransFile(fromUserId, fileName, tempFilePath,
							(int) new File(tempFilePath).length(), wParam, lParam, taskId);
			}
		});
	}

	/** A video call event from the server: 1 request from userId, 2 reply, 3 session start (dwParam = room id), 4 finish. */
	public static void deliverVideoCallEvent(final int eventType, final int userId, final int errorCode,
											 final int flags, final int param, final String userStr) {
		final AnyChatCoreSDK sdk = requireInstance();
		if (eventType == 1 || eventType == 3)
			sdk.callPeers.add(userId);
		else if (eventType == 4 || (eventType == 2 && errorCode != 0))
			sdk.callPeers.remove(userId);
		sdk.post(new Runnable() {
			public void run() {
				if (sdk.videoCallEvent != null)
					sdk.videoCallEvent.OnAnyChatVideoCallEvent(eventType, userId, errorCode, flags, param, userStr);
			}
		});
	}

	/** A user entering (true) or leaving the room the app is in. */
	public static void deliverUserAtRoom(final int userId, final boolean enter) {
		final AnyChatCoreSDK sdk = requireInstance();
		sdk.post(new Runnable() {
			public void run() {
				if (sdk.baseEvent != null)
					sdk.baseEvent.OnAnyChatUserAtRoomMessage(userId, enter);
			}
		});
	}

	/** The server closing the link (209 = logged in elsewhere). */
	public static void deliverLinkClose(final int errorCode) {
		final AnyChatCoreSDK sdk = requireInstance();
		sdk.connected = false;
		sdk.selfUserId = -1;
		sdk.post(new Runnable() {
			public void run() {
				if (sdk.baseEvent != null)
					sdk.baseEvent.OnAnyChatLinkCloseMessage(errorCode);
			}
		});
	}

	/** Id the server gave the app at login, -1 when not logged in. */
	public static int selfUserIdForTest() {
		AnyChatCoreSDK sdk = instance;
		return sdk == null ? -1 : sdk.selfUserId;
	}

	/** Sent entries of one method (e.g. "TransBuffer"), optionally for one user (pass null for all). */
	public static List<Sent> sent(String method, Integer userId) {
		List<Sent> out = new ArrayList<Sent>();
		synchronized (SENT) {
			for (Sent s : SENT) {
				if (s.method.equals(method) && (userId == null || s.userId == userId))
					out.add(s);
			}
		}
		return out;
	}

	/** Texts of the buffers sent to a user, oldest first. */
	public static List<String> sentBuffers(int userId) {
		List<String> out = new ArrayList<String>();
		for (Sent s : sent("TransBuffer", userId))
			out.add(s.text());
		return out;
	}

	// ------------------------------------------------------------------ internals

	private static AnyChatCoreSDK requireInstance() {
		AnyChatCoreSDK sdk = instance;
		if (sdk == null)
			throw new IllegalStateException("the app has not created the AnyChat SDK yet");
		return sdk;
	}

	private static int idForName(String name) {
		for (Map.Entry<Integer, String> e : userNames.entrySet()) {
			if (e.getValue() != null && e.getValue().equals(name))
				return e.getKey();
		}
		int id = nextUserId++;
		userNames.put(id, name);
		return id;
	}

	private static synchronized List<Integer> roomUsersOf(int roomId) {
		List<Integer> l = roomUsers.get(roomId);
		return l == null ? new ArrayList<Integer>() : new ArrayList<Integer>(l);
	}

	private void record(String method, int userId, int[] args, String str, byte[] data) {
		SENT.add(new Sent(method, userId, args, str, data));
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	/** Creates dir/name (dir null = the app's cache dir); writes the bitmap as JPEG when given. */
	private String writeFile(String dir, String name, Bitmap bitmap) {
		File folder = dir != null ? new File(dir) : (context != null ? context.getCacheDir() : null);
		if (folder == null)
			return null;
		folder.mkdirs();
		File f = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return f.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
