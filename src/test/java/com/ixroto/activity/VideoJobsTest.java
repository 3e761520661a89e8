/*
 * Runs the doorbell and video flows for one logged-in account whose doorbell DEV is bound and
 * online, set up by MainFragmentActivityTest's freshApp and logIn. Device events go in through the
 * scripted SDK, and tests read back what the app sent. Screens the app starts are caught with
 * nextStarted and built by hand from their intents. Some work finishes off the main thread, so
 * tests poll with waitFor and idle the looper rather than assume an order. The kept main
 * controller and the shared BackService let tests move the app between front and back.
 */
package com.ixroto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Button;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends AppTestBase {

	/**
	 * The doorbell's AnyChat id; logIn registers it as device 0520000200.
	 */
	static final int DEV = 200;
	/**
	 * Kept as a controller so tests can pause and stop the main screen to put the app behind.
	 */
	private ActivityController<MainFragmentActivity> main;

	/** Logged in with the doorbell DEV bound, which then comes online. */
	@Before
	public void setUp() throws Exception {
		MainFragmentActivityTest.freshApp();
		main = MainFragmentActivityTest.logIn("1", DEV);
		// Brings DEV online after login and idles, so the app has seen it before a test sends
		// events.
		AnyChatCoreSDK.setFriendStatus(DEV, 1);
		idle();
	}

	private Button button(android.app.Activity a, String id) {
		// Finds a button by the name of its id through MResource.
		return (Button) a.findViewById(MResource.getIdByName("R.id." + id));
	}

	/**
	 * Native graphics mode makes JPEG encoding and decoding produce real bitmaps, so the photo's
	 * width can be checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doorbellOpensCallScreenShowsVisitorAndAnswerCallsDevice() throws Exception {
		AnyChatCoreSDK.deliverTransBuffer(DEV, "action:doorbell");
		final Intent[] call = new Intent[1];
		// The start may come from another thread, so the application's started activities are
		// polled until one appears.
		waitFor(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(VideoCallActivity.class.getName(), call[0].getComponent().getClassName());
		assertEquals(DEV, call[0].getIntExtra("anychatid", -1));

		VideoCallActivity a = Robolectric.buildActivity(VideoCallActivity.class, call[0]).setup().get();
		idle();
		assertEquals(1, AnyChatCoreSDK.sentBuffers(DEV).size()); // asks for a snapshot while ringing
		java.io.File pic = java.io.File.createTempFile("visitor", ".jpg");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
			android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Writes a 32x24 JPEG to a temp file and delivers it as a file from DEV; the call screen
		// must decode it into its photo view.
		AnyChatCoreSDK.deliverTransFile(DEV, "visitor.jpg", pic.getPath(), 0, 3, 9);
		idle();
		ImageView photo = (ImageView) a.findViewById(MResource.getIdByName("R.id.imageview_photo"));
		assertEquals(32, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		button(a, "button_answer").performClick();
		// Answering sends VideoCallControl to DEV with 1 as its first argument.
		AnyChatCoreSDK.Sent req = AnyChatCoreSDK.sent("VideoCallControl", DEV).get(0);
		assertEquals(1, req.args[0]);
		// device accepts and the session starts: the video screen opens
		AnyChatCoreSDK.deliverVideoCallEvent(2, DEV, 0, 0, 0, "");
		AnyChatCoreSDK.deliverVideoCallEvent(3, DEV, 0, 0, 300, "");
		idle();
		// The call screen finishes itself as it hands over to VideoActivity.
		assertTrue(a.isFinishing());
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
	}

	private Intent nextStarted() throws Exception {
		// Polls until the application records a started activity and returns its intent; used
		// where the start is not tied to an activity the test holds.
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	private void click(android.app.Activity a, String id) {
		// Clicks the view with that id name, then idles so whatever the click posted has run.
		a.findViewById(MResource.getIdByName("R.id." + id)).performClick();
		idle();
	}

	private void okLatestDialog() {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void videoScreenOpensDoorSnapsRecordsAndHangsUp() throws Exception {
		// The session event naming room 300 alone opens VideoActivity, which enters room 300.
		AnyChatCoreSDK.deliverVideoCallEvent(3, DEV, 0, 0, 300, "");
		Intent intent = nextStarted();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		idle();
		assertEquals(300, AnyChatCoreSDK.sent("EnterRoom", 300).get(0).userId);
		android.view.View switchCamera = a.findViewById(MResource.getIdByName("R.id.switch_video"));
		assertNotEquals(android.view.View.VISIBLE, switchCamera.getVisibility()); // until the device reports two cameras
		// A CameraNumber reply of 2 makes the camera switch visible.
		AnyChatCoreSDK.deliverTransBuffer(DEV, "{\"command\":{\"type\":\"CameraNumber\",\"status\":\"success\",\"number\":\"2\"}}");
		idle();
		assertEquals(android.view.View.VISIBLE, switchCamera.getVisibility());

		// Open door is confirmed in a dialog and sends OpenDoor; a plain "success" buffer from DEV
		// then shows the success toast.
		click(a, "btn_opendoor");
		okLatestDialog();
		assertTrue(AnyChatCoreSDK.sentBuffers(DEV).contains("OpenDoor"));
		AnyChatCoreSDK.deliverTransBuffer(DEV, "success");
		idle();
		assertEquals(a.getString(MResource.getIdByName("R.string.string_opendoor_suc")),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		click(a, "btn_snap_shot_pic");
		// The record button toggles: the first press sends StreamRecordCtrlEx with 1, and the
		// second with 0.
		assertEquals(1, AnyChatCoreSDK.sent("SnapShot", DEV).size());
		click(a, "btn_shortcut");
		assertEquals(1, AnyChatCoreSDK.sent("StreamRecordCtrlEx", DEV).get(0).args[0]);
		click(a, "btn_shortcut");
		assertEquals(0, AnyChatCoreSDK.sent("StreamRecordCtrlEx", DEV).get(1).args[0]);
		// the recording is listed with the recordings
		HistoryVideoActivity h = Robolectric.buildActivity(HistoryVideoActivity.class).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) h.findViewById(MResource.getIdByName("R.id.history_video"));
		// The history screen fills its grid asynchronously, so the count of 2 is waited for.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

		click(a, "btn_endvideo");
		// Ending sends VideoCallControl with 4; it is the first such call here because this
		// session was started by the event, not by answering.
		assertEquals(4, AnyChatCoreSDK.sent("VideoCallControl", DEV).get(0).args[0]);
	}

	@Test
	public void gateCallAnsweredOpensGateVideoThatOpensDoorAndHangsUp() throws Exception {
		// The call comes through relay 210 and names gate 201 and timestamp 77. Answering replies
		// to the relay, not the gate, with a GateCall carrying the same timestamp.
		final int relay = 210, gate = 201;
		AnyChatCoreSDK.deliverTransBuffer(relay,
				"{\"command\":{\"type\":\"requestGateCall\",\"timeStamp\":\"77\",\"gateDevAnychatId\":" + gate + "}}");
		Intent intent = nextStarted();
		assertEquals(VideoGateCallActivity.class.getName(), intent.getComponent().getClassName());
		VideoGateCallActivity call = Robolectric.buildActivity(VideoGateCallActivity.class, intent).setup().get();
		click(call, "button_answer");
		String answer = AnyChatCoreSDK.sentBuffers(relay).get(0);
		assertTrue(answer, answer.contains("\"type\":\"GateCall\"") && answer.contains("\"timeStamp\":\"77\""));

		// The relay's enter-room request for room 500 is acknowledged to the relay, and the call
		// screen hands over to GateVideoActivity.
		AnyChatCoreSDK.deliverTransBuffer(relay, "{\"command\":{\"type\":\"requestEnterRoomAndVideo\",\"roomId\":500,"
				+ "\"deviceAnychatId\":" + gate + ",\"timeStamp\":\"77\"}}");
		idle();
		assertTrue(AnyChatCoreSDK.sentBuffers(relay).get(1).contains("EnterRoomAndVideo"));
		assertTrue(call.isFinishing());
		Intent video = shadowOf(call).getNextStartedActivity();
		assertEquals(GateVideoActivity.class.getName(), video.getComponent().getClassName());

		final GateVideoActivity g = Robolectric.buildActivity(GateVideoActivity.class, video).setup().get();
		idle();
		assertEquals(1, AnyChatCoreSDK.sent("EnterRoom", 500).size());
		// The gate video screen sends OpenDoor and snapshots to the gate id, not the relay.
		click(g, "btn_opendoor");
		okLatestDialog();
		assertTrue(AnyChatCoreSDK.sentBuffers(gate).contains("OpenDoor"));
		click(g, "btn_snap_shot_pic");
		assertEquals(1, AnyChatCoreSDK.sent("SnapShot", gate).size());
		click(g, "btn_endvideo");
		// Ending may finish the screen from another thread, so finishing is waited for.
		assertTrue(waitFor(() -> g.isFinishing()));
	}

	@Test
	public void deviceMediaSyncsAndDownloadsAPhoto() throws Exception {
		// the app's database, as login's device list save leaves it
		new com.ixroto.database.DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMediaActivity.class);
		intent.putExtra("desUserId", DEV);
		intent.putExtra("desUserName", "0520000200");
		intent.putExtra("desUserNameOther", "Front door");
		DeviceMediaActivity a = Robolectric.buildActivity(DeviceMediaActivity.class, intent).setup().get();
		idle();
		((com.handmark.pulltorefresh.PullToRefreshGridView) a.findViewById(MResource.getIdByName("R.id.gridview_photo"))).setRefreshing();
		assertTrue(waitFor(() -> AnyChatCoreSDK.sentBuffers(DEV).toString().contains("requestLastedPicsNames")));
		AnyChatCoreSDK.deliverTransBuffer(DEV, "{\"command\":{\"type\":\"LastedPicsNames\",\"status\":\"success\",\"names\":[\"p1.jpg\"]}}");
		assertTrue(waitFor(() -> AnyChatCoreSDK.sentBuffers(DEV).toString().contains("requestMediaFile")));
		// Marks task 7 as begun before the MediaFile reply carries the same task id 7.
		AnyChatCoreSDK.beginTransFile(DEV, 7);
		AnyChatCoreSDK.deliverTransBuffer(DEV, "{\"command\":{\"type\":\"MediaFile\",\"status\":\"success\",\"name\":\"p1.jpg\",\"tastId\":7}}");
		// the device sends the file after its reply: the 1 s poll sees the transfer running
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// After the 1.5 s advance, the download holder must have a photo task.
		assertTrue(com.ixroto.util.DownLoadConfig.getInstance().isHavePhotoDownLoadTast());
		java.io.File tmp = java.io.File.createTempFile("photo", ".jpg");
		java.nio.file.Files.write(tmp.toPath(), new byte[]{1, 2, 3});
		// Three bytes delivered for task 7 are saved under RollupPic/0520000200 on the SD card
		// path, and the photo task is then gone.
		AnyChatCoreSDK.deliverTransFile(DEV, "p1.jpg", tmp.getPath(), 0, 10, 7);
		final java.io.File saved = new java.io.File(Utils.getSDCardPath() + "RollupPic/0520000200/p1.jpg");
		assertTrue(waitFor(() -> saved.exists()));
		assertFalse(com.ixroto.util.DownLoadConfig.getInstance().isHavePhotoDownLoadTast());
		// one poll chain, however often the screen comes back, and none after it closes
		ActivityController<DeviceMediaActivity> c = Robolectric.buildActivity(DeviceMediaActivity.class, intent).setup();
		c.pause().resume().pause().resume();
		assertEquals(1, pendingPolls(c.get()));
		c.pause().stop().destroy();
		assertEquals(0, pendingPolls(c.get()));

		// deleting: the grid's list changes on the main thread only
		Robolectric.setupContentProvider(com.smarthome.fragment.MainTabsTest.MediaRows.class, "media");
		click(a, "btn_modify");
		click(a, "button_all");
		GridView photos = ((com.handmark.pulltorefresh.PullToRefreshGridView) a.findViewById(MResource.getIdByName("R.id.gridview_photo"))).getRefreshableView();
		a.findViewById(MResource.getIdByName("R.id.button_del")).performClick();
		// File removal runs on another thread, so the test waits up to about 2 s for the file to
		// go, then gives that thread time to finish.
		for (int i = 0; i < 200 && saved.exists(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		// The adapter still shows the photo until the main looper runs, so the list changes only
		// through a main-thread post.
		assertEquals(1, photos.getAdapter().getCount());
		idle();
		assertEquals(0, photos.getAdapter().getCount());
	}

	/** Download polls (MSG_UPDATE_DOWNLOAD_INFO) queued for the screen's handler. */
	private static int pendingPolls(DeviceMediaActivity a) throws Exception {
		// Walks the main looper's queue through MessageQueue.mMessages and Message.next by
		// reflection. It counts messages aimed at the screen's myHandle with code 0x07. Delayed
		// messages are in that queue too, so a waiting poll is counted.
		java.lang.reflect.Field h = DeviceMediaActivity.class.getDeclaredField("myHandle");
		h.setAccessible(true);
		java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
		head.setAccessible(true);
		java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
		next.setAccessible(true);
		int n = 0;
		for (android.os.Message m = (android.os.Message) head.get(android.os.Looper.getMainLooper().getQueue()); m != null;
				m = (android.os.Message) next.get(m)) {
			n += m.getTarget() == h.get(a) && m.what == 0x07 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void finishedVideoDownloadIsReportedComplete() throws Exception {
		com.smarthome.bean.DownLoadTast t = new com.smarthome.bean.DownLoadTast();
		t.fileName = "v1.mp4";
		t.dwUserId = DEV;
		t.dwTaskId = 8;
		// Registers a video task for DEV, task id 8, directly, with no screen involved.
		com.ixroto.util.DownLoadConfig.getInstance().addVideoDownLoadTast(t);
		final String[] saved = new String[1];
		com.ixroto.util.DownLoadConfig.getInstance().setDownLoadCallback(new com.ixroto.custominterface.DownLoadCallBack() {
			public void downloadCancle(int requestCode, String path) {
			}

			public void downloadComplete(int requestCode, String path, String internalPath) {
				saved[0] = internalPath;
			}

			public void downloadStart(int requestCode, String path) {
			}
		});
		java.io.File tmp = java.io.File.createTempFile("video", ".mp4");
		// Delivers an empty temp file as task 8's file.
		AnyChatCoreSDK.deliverTransFile(DEV, "v1.mp4", tmp.getPath(), 0, 11, 8);
		// the poll runs before the file event reaches the app
		com.ixroto.util.DownLoadConfig.getInstance().updateDownLoad(RuntimeEnvironment.getApplication());
		assertTrue(waitFor(() -> saved[0] != null));
		// The path handed to downloadComplete must end with the file name.
		assertTrue(saved[0].endsWith("v1.mp4"));
	}

	@Test
	public void gestureUnlockKeepsTheCallOpen() throws Exception {
		// Turns the gesture lock on before the call, so open door goes through the lock screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).edit().putBoolean("GESTURE_LOCK_STATE", true).commit();
		AnyChatCoreSDK.deliverVideoCallEvent(3, DEV, 0, 0, 300, "");
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, nextStarted()).setup();
		idle();
		click(c.get(), "btn_opendoor");
		Intent lock = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(DoorLockActivity.class.getName(), lock.getComponent().getClassName());
		// the gesture screen covers the call and returns "passed"
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(lock, 102, null);
		c.resume();
		idle();
		// After pass result 102, OpenDoor is sent and the call screen stays open.
		assertTrue(AnyChatCoreSDK.sentBuffers(DEV).contains("OpenDoor"));
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void historyListsPlaysAndDeletesRecordings() throws Exception {
		// Builds two day folders under DCIM: the newer holds a recording and a picture of the same
		// name, the older one recording. The grid then shows four cells.
		java.io.File day = new java.io.File(Utils.getSDCardPath() + android.os.Environment.DIRECTORY_DCIM + "/2026-12-17");
		day.mkdirs();
		java.io.File rec = new java.io.File(day, "200_0520_1.mp4");
		rec.createNewFile();
		new java.io.File(day, "200_0520_1.jpg").createNewFile();
		java.io.File day2 = new java.io.File(day.getParentFile(), "2026-12-16");
		day2.mkdirs();
		new java.io.File(day2, "200_0520_2.mp4").createNewFile();
		final HistoryVideoActivity a = Robolectric.buildActivity(HistoryVideoActivity.class).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) a.findViewById(MResource.getIdByName("R.id.history_video"));
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		// each day's first cell carries its date, the first day's too
		for (int i = 0; i < 4; i += 2) {
			android.view.View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(i == 0 ? "2026-12-17" : "2026-12-16", ((android.widget.TextView) cell.findViewById(
					MResource.getIdByName("R.id.img_video_date"))).getText().toString());
		}
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		// The recording is played through a content URI rather than a file path.
		assertEquals("content", play.getData().getScheme());
		click(a, "history_video_edit");
		click(a, "button_all");
		click(a, "button_del");
		// Edit, select all and delete must remove the recording file from storage.
		assertFalse(rec.exists());
	}

	@Test
	public void imageShowsTheTappedPhoto() throws Exception {
		java.util.ArrayList<com.smarthome.bean.Image> paths = new java.util.ArrayList<>();
		for (String n : new String[]{"a.jpg", "b.jpg"}) {
			com.smarthome.bean.Image im = new com.smarthome.bean.Image();
			// Two image paths in the device's photo folder; opening at position 1 must show the
			// second page and a title containing that folder.
			im.filepath = Utils.getSDCardPath() + "RollupPic/0520000200/" + n;
			paths.add(im);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("position", 1);
		intent.putParcelableArrayListExtra("pathList", paths);
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		idle();
		assertTrue(((android.widget.TextView) a.findViewById(MResource.getIdByName("R.id.textview_title"))).getText().toString().contains("RollupPic/0520000200/"));
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(MResource.getIdByName("R.id.viewpager"))).getCurrentItem());
	}

	@Test
	public void extVideoLogsInFindsDeviceAndCallsIt() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", "13900000055");
		p.put("password", "pw55");
		Utils.sendPostResquest(RuntimeEnvironment.getApplication(), "/app/signup", p, "UTF-8");
		// Creates an account with device IMEI255, AnyChat id 255, and saves its credentials as an
		// earlier login would. ExtVideoActivity, given only the device name, must log in, find 255
		// and call it.
		server.registerDevice("IMEI255", "1.0.3", "1", 255);
		server.bindDevice("13900000055", "IMEI255", "Gate");
		Utils.saveUserInfo(RuntimeEnvironment.getApplication(), "13900000055", "pw55", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtVideoActivity.class);
		intent.putExtra("deviceName", "IMEI255");
		ExtVideoActivity a = Robolectric.buildActivity(ExtVideoActivity.class, intent).setup().get();
		// Login and lookup run in the background, so the call to 255 is waited for.
		assertTrue(waitFor(() -> !AnyChatCoreSDK.sent("VideoCallControl", 255).isEmpty()));
		assertEquals(1, AnyChatCoreSDK.sent("VideoCallControl", 255).get(0).args[0]);
		AnyChatCoreSDK.deliverVideoCallEvent(3, 255, 0, 0, 600, "");
		idle();
		assertEquals(1, AnyChatCoreSDK.sent("EnterRoom", 600).size());
		click(a, "btn_endvideo");
		// Ending sends the second VideoCallControl to 255, with 4 as its first argument.
		assertEquals(4, AnyChatCoreSDK.sent("VideoCallControl", 255).get(1).args[0]);
	}

	@Test
	public void screenShareOpensAndGoesBack() throws Exception {
		VideoScrCapDspActivity a = Robolectric.buildActivity(VideoScrCapDspActivity.class).setup().get();
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Opening the screen-share screen broadcasts the SDK init action last; its back button
		// closes it.
		assertEquals("com.ixroto.backservice.INIT_ANYCHAT_SDK", sent.get(sent.size() - 1).getAction());
		click(a, "btn_about_title_back");
		assertTrue(a.isFinishing());
	}

	@Test
	public void doorbellFromUnboundDeviceIsIgnored() throws Exception {
		// Id 999 is bound to no account, so its doorbell starts nothing.
		AnyChatCoreSDK.deliverTransBuffer(999, "action:doorbell");
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void ringDuringAPhoneCallIsDropped() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The phone-state broadcast lets the app pick up telephony state. While off hook a ring
		// starts nothing; once idle again, ring() must open the call screen.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AnyChatCoreSDK.deliverTransBuffer(DEV, "action:doorbell");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		ring();
	}

	@Test
	public void gateStationNotificationOpensCallScreenForItsRoom() throws Exception {
		// A relay notification opens VideoCallActivity as a gateCall for gate 201 and room 500.
		AnyChatCoreSDK.deliverTransBuffer(210, "{\"notification\":{\"type\":\"enterRoomAndVideo\",\"deviceAnychatId\":201,\"roomId\":500}}");
		Intent call = nextStarted();
		assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("gateCall", call.getStringExtra("type"));
		assertEquals(201, call.getIntExtra("anychatid", 0));
		assertEquals(500, call.getIntExtra("roomid", 0));
	}

	/** A ring from DEV: the call screen opens and comes up. */
	private ActivityController<VideoCallActivity> ring() throws Exception {
		// Sends a doorbell from DEV, checks that the call screen started and hosts it; the
		// returned controller lets tests close it.
		AnyChatCoreSDK.deliverTransBuffer(DEV, "action:doorbell");
		Intent call = nextStarted();
		assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
		return Robolectric.buildActivity(VideoCallActivity.class, call).setup();
	}

	/** The app's process moves to the front or the back, and BackService's poll notices it. */
	private void inFront(final boolean front) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Reports the app's process to ActivityManager as foreground or cached. BackService's poll
		// then sets ControlCenter.bBack true when behind and false when in front. That poll runs
		// on its own schedule, so the change is waited for.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(java.util.Collections.singletonList(p));
		assertTrue(waitFor(() -> ControlCenter.bBack != front));
		idle();
	}

	@Test
	public void ringsAfterARefusedCallOpenTheCallScreenInFrontAndInTheBackground() throws Exception {
		// Rings first with the main screen paused, then after a refusal with it stopped, then with
		// the process behind. Each ring must still open the call screen, so a refused call does
		// not block later ones.
		main.pause();
		ActivityController<VideoCallActivity> call = ring();
		click(call.get(), "button_hangup");
		main.resume();
		call.pause().stop().destroy();
		main.pause();
		call = ring();
		main.stop();
		// Runs the command path of the service created at login, which Robolectric had only
		// recorded.
		MainFragmentActivityTest.service.startCommand(0, 1);
		inFront(true);
		click(call.get(), "button_hangup");
		call.pause().stop().destroy();
		inFront(false);
		ring();
		inFront(true); // its poll then leaves the session alone until it stops
		MainFragmentActivityTest.service.destroy();
	}

	@Test
	public void refusedCallShowsMessageAndCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class);
		intent.putExtra("anychatid", DEV);
		// Opens the call screen with only anychatid. Answering and then getting code 100104 must
		// show the refusal toast and close the screen.
		VideoCallActivity a = Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
		click(a, "button_answer");
		AnyChatCoreSDK.deliverVideoCallEvent(2, DEV, 100104, 0, 0, "");
		idle();
		assertEquals(a.getString(MResource.getIdByName("R.string.str_returncode_requestrefuse")),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
