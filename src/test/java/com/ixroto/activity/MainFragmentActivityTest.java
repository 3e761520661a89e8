/*
 * Drives login and the main screen end to end under Robolectric, using AppTestBase's `server` and
 * a scripted AnyChat SDK. freshApp clears the static state a new process would start without.
 * logIn then signs up a numbered account, binds the given devices, clicks through LoginActivity
 * and hosts MainFragmentActivity, leaving the created BackService in the shared `service` field.
 * Tests read home-list rows through row and check what the SDK was sent through lastSent.
 * VideoJobsTest reuses freshApp, logIn and service, so freshApp must run before each logIn there
 * too.
 */
package com.ixroto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.service.BackService;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTestBase {

	/** BackService as the last logIn created it. */
	static ServiceController<BackService> service;
	/**
	 * Numbers the accounts so each logIn gets a new mobile; for example, the first call gives
	 * "1370000" + 1001 = 13700001001. freshApp leaves it alone, so later logins in the same run
	 * never reuse a number.
	 */
	private static int accounts;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so no test sees a login, session or SDK left by an earlier one.
		freshApp();
	}

	/** A fresh process: no AnyChat SDK, session or login yet. */
	static void freshApp() throws Exception {
		AnyChatCoreSDK.resetForTest();
		// Nulls anychatUtil's cached SDK by reflection, so the singleton no longer holds the
		// instance from before the reset above.
		java.lang.reflect.Field f = anychatUtil.class.getDeclaredField("anyChatCoreSDK");
		f.setAccessible(true);
		f.set(anychatUtil.getInstance(), null);
		f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache"); // roots of an earlier SD card
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
		// These ControlCenter statics are set by a login or a call, so each is put back to its
		// empty value: null, -1 or false.
		ControlCenter.sessionItem = null;
		ControlCenter.mContext = null;
		ControlCenter.mEventType = -1;
		ControlCenter.bBack = false;
		ControlCenter.deviceType = null;
		// Cleared so the next logIn starts from a logged-out app.
		Utils.isLogin = false;
	}

	/**
	 * Signs up a new account with the devices (AnyChat ids, name "0520000" + id) bound on the account
	 * server, logs in through LoginActivity ("Log in automatically" ticked) and hosts the main screen; BackService is created after the
	 * screen's first frame, as on a phone.
	 */
	static ActivityController<MainFragmentActivity> logIn(String type, int... devices) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Pre-increments the counter before adding 1000, so the suffix is always four digits for
		// the first 8999 accounts.
		String mobile = "1370000" + (1000 + ++accounts);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", "pw1234");
		// Signs up through the app's own POST helper, so the account exists on the server before
		// the login click.
		Utils.sendPostResquest(app, "/app/signup", p, "UTF-8");
		// For each id d, registers device "0520000"+d of the given type, binds it as "Door"+d and
		// registers d with the SDK under the same name. For example, 301 becomes 0520000301, named
		// Door301. With no ids, the account has no devices.
		for (int d : devices) {
			server.registerDevice("0520000" + d, "1.0.3", type, d);
			server.bindDevice(mobile, "0520000" + d, "Door" + d);
			AnyChatCoreSDK.registerUser(d, "0520000" + d);
		}
		// setup() runs create, start and resume, so the form's views exist before they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_login)).setText(mobile);
		((EditText) login.findViewById(R.id.password_login)).setText("pw1234");
		((android.widget.CheckBox) login.findViewById(R.id.check_autologin)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		// waitForStarted, from AppTestBase, yields the intent LoginActivity started; it must
		// target MainFragmentActivity.
		Intent main = waitForStarted(login);
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		// Hosts the main screen from that exact intent, so it gets whatever extras login put in
		// it.
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
		// Idling lets the first frame run, and that is what starts BackService. Robolectric only
		// records the start, so the service is created by hand from the recorded intent.
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(BackService.class, started).create();
		idle();
		// By now the SDK's first recorded Login call must carry the account's mobile.
		assertEquals(mobile, AnyChatCoreSDK.sent("Login", null).get(0).str);
		return c;
	}

	/** Logs out from the My tab's menu and confirms. */
	private static void logOut(MainFragmentActivity main) {
		// Idles after the tab click so the My fragment is attached before its exit button is
		// looked up.
		main.findViewById(R.id.tab_my).performClick();
		idle();
		main.findViewById(R.id.frag_my_exit_login).performClick();
		// btn_resume on the latest dialog is the confirming button.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
	}

	static View row(MainFragmentActivity main, int position) {
		// Offsets the position by the list's header count, so position 0 is the first device.
		// Measuring and laying out at 480x800 gives child views real bounds, so clicks behave as
		// on a shown row. Each call builds a new view from the adapter, so tests fetch the row
		// again after its state changes.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.main_home_fragment_list)).getRefreshableView();
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		row.measure(0, 0);
		row.layout(0, 0, 480, 800);
		return row;
	}

	static String lastSent(int id) {
		// Returns the last buffer sent to that id, or "" when there is none, so assertions need no
		// index check.
		List<String> s = AnyChatCoreSDK.sentBuffers(id);
		return s.isEmpty() ? "" : s.get(s.size() - 1);
	}

	@Test
	public void loginOpensMainScreenWhichLogsIntoAnyChatAndStartsBackService() throws Exception {
		logIn("1");
		// With no devices, login alone must set ControlCenter.selfUserId to the SDK's own id.
		assertEquals(AnyChatCoreSDK.selfUserIdForTest(), ControlCenter.selfUserId);
	}

	@Test
	public void doorbellComingOnlineTakesVideoCallToLiveViewOfItsType() throws Exception {
		// Binds two devices of type 15066 but only brings 301 online.
		MainFragmentActivity main = logIn("15066", 301, 302).get();
		AnyChatCoreSDK.setFriendStatus(301, 1);
		idle();
		// Taps the row's layout first, then rebuilds the row to get the view holding the
		// video-call button.
		row(main, 0).findViewById(R.id.layout).performClick();
		View row = row(main, 0);
		row.findViewById(R.id.frag_device_video_call).performClick();
		// A reply with code 100104 must give the refusal toast. The button then still works: the
		// second click is the second VideoCallControl sent to 301.
		AnyChatCoreSDK.deliverVideoCallEvent(2, 301, 100104, 0, 0, "");
		idle();
		assertEquals(main.getString(R.string.str_returncode_requestrefuse), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.frag_device_video_call).performClick();
		assertEquals(2, AnyChatCoreSDK.sent("VideoCallControl", 301).size());
		// An accepted reply followed by the event naming room 700 must open VideoActivity.
		AnyChatCoreSDK.deliverVideoCallEvent(2, 301, 0, 0, 0, "");
		AnyChatCoreSDK.deliverVideoCallEvent(3, 301, 0, 0, 700, "");
		idle();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// a password doorbell: open door asks for the password
		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		// Open door on this device type asks for a password; the typed 4321 goes to 301 inside a
		// requestPwOpenLock command.
		v.findViewById(R.id.btn_opendoor).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("4321");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("{\"command\":{\"type\":\"requestPwOpenLock\",\"pw\":\"4321\"}}", lastSent(301));
	}

	@Test
	public void smartHomeBoxOnlineAtLoginIsAskedForItsWifi() throws Exception {
		// The box is online before login, so the Wi-Fi request must come from login's own device
		// load.
		AnyChatCoreSDK.setFriendStatus(303, 1);
		logIn("4", 303);
		assertTrue(AnyChatCoreSDK.sentBuffers(303).contains("{\"command\":{\"type\":\"requestWifiInfo\"}}"));
	}

	@Test
	public void doorButtonWithGestureLockOpensDoorOnlyAfterTheGesture() throws Exception {
		AnyChatCoreSDK.setFriendStatus(304, 1);
		MainFragmentActivity main = logIn("1", 304).get();
		// Turns on the USERINFO gesture flag after login, so the door button goes through the lock
		// screen.
		main.getSharedPreferences("USERINFO", 0).edit().putBoolean("GESTURE_LOCK_STATE", true).commit();
		row(main, 0).findViewById(R.id.layout).performClick();
		View door = row(main, 0).findViewById(R.id.frag_device_door_lock);
		door.performClick();
		Intent lock = shadowOf(main).getNextStartedActivityForResult().intent;
		// Result 102 from the lock screen is the one that sends OpenDoor.
		shadowOf(main).receiveResult(lock, 102, null);
		assertEquals("OpenDoor", lastSent(304));
		door.performClick();
		// Returning DoorLockActivity.RESULTCODE instead leaves an alert dialog showing.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, DoorLockActivity.RESULTCODE, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void logoutStopsBackServiceWhichLogsOutOfAnyChat() throws Exception {
		MainFragmentActivity main = logIn("1").get();
		logOut(main);
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// Resolves the stop intent through the package manager, so the check holds even if the
		// intent names no component.
		assertEquals(BackService.class.getName(), main.getPackageManager().resolveService(stop, 0).serviceInfo.name);
		// Robolectric only records the stop, so the service is destroyed by hand, and that is what
		// sends exactly one Logout.
		service.destroy();
		assertEquals(1, AnyChatCoreSDK.sent("Logout", null).size());
	}

	@Test
	public void logoutSendsOnlyTheNextStartToLogin() throws Exception {
		MainFragmentActivity main = logIn("1").get();
		logOut(main);
		// After logout the welcome screen opens login; after a new login with auto-login ticked it
		// goes straight to the main screen.
		assertEquals(LoginActivity.class.getName(), welcomeOpens());
		freshApp(); // the app was closed by the logout
		logIn("1");
		assertEquals(MainFragmentActivity.class.getName(), welcomeOpens());
	}

	private static String welcomeOpens() throws Exception {
		// Builds a new WelcomeActivity and returns the class name of the activity it starts.
		return waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getComponent().getClassName();
	}
}
