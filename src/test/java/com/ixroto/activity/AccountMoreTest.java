/*
 * Robolectric tests for the account screens. They cover the Welcome screen's fingerprint unlock,
 * the gesture and fingerprint lock switches, downloading and installing an update from the About
 * screen, and the Login screen's checkboxes and server setting. Each test resets the USERINFO
 * preferences these screens read and sets the fingerprint sensor and lock screen through
 * Robolectric shadows. It then drives the screen and asserts on its views, the preferences it
 * stored and the activity it started. Accounts are created with the app's own HTTP helper, so
 * login runs against the test base's server.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixroto.R;
import com.ixroto.testutil.AppTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Fingerprint lock, gesture switches, update install, login checkboxes and server setting. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest extends AppTestBase {

	/**
	 * The Robolectric application context that every helper below works through.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. Tests clear this file before filling it, so state left by an
	 * earlier test cannot change what a screen reads in onCreate.
	 */
	private static SharedPreferences user() {
		return app().getSharedPreferences("USERINFO", 0);
	}

	private static String signup() {
		// The number is "139" followed by the nanosecond clock modulo 10^8. For example, a clock
		// of 1234567890123 gives 67890123 and so "13967890123", which keeps successive signups
		// apart.
		String m = "139" + (System.nanoTime() % 100000000L);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", m);
		p.put("password", "secret1");
		p.put("email", m + "@mail.example");
		p.put("name", "N");
		p.put("city", "C");
		// The reply is not checked here. The login test finds out whether the account exists by
		// whether the main screen starts.
		com.ixroto.util.Utils.sendPostResquest(app(), "/app/signup", p, "UTF-8");
		return m;
	}

	/** The phone's fingerprint sensor: hardware, enrolled prints and a secure lock screen. */
	private static FingerprintManager phone(boolean hardware, boolean enrolled) {
		// Declares the fingerprint feature on the package manager. Hardware detection and
		// enrolment are then set separately, so each test can choose which of the two is missing.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		FingerprintManager fm = (FingerprintManager) app().getSystemService(Context.FINGERPRINT_SERVICE);
		fp(fm).setIsHardwareDetected(hardware);
		fp(fm).setHasEnrolledFingerprints(enrolled);
		// The keyguard is made secure in every call, so only the two parameters differ between
		// tests.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		return fm;
	}

	private static ShadowFingerprintManager fp(FingerprintManager fm) {
		// Shadow.extract returns the Robolectric shadow, which lets tests set sensor state and
		// fire authentication callbacks.
		return (ShadowFingerprintManager) Shadow.extract(fm);
	}

	private static String startedClass(Activity a) throws Exception {
		// Gives null when waitForStarted returns null; otherwise gives the class name of the
		// started component, for comparison with getName().
		Intent i = waitForStarted(a);
		return i == null ? null : i.getComponent().getClassName();
	}

	private static WelcomeActivity lockedWelcome(String m) {
		// commit() writes synchronously, so the stored user, autologin, gesture password and
		// fingerprint flag are all in place before WelcomeActivity is created and reads them.
		user().edit().clear().putString("NAME", m).putString("PASSWORD", "secret1").putBoolean("AUTOLOGIN", true)
				.putString("GESTURE_PASSWORD", "0125").putBoolean("FINGERPRINT_LOCK_STATE", true).commit();
		// setup() takes the activity through create, start, resume and visible, so anything it
		// shows at start is already requested.
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void welcomeFingerprintUnlocksAndLogsIn() throws Exception {
		// A sensor with enrolled prints is the case in which the Welcome screen is expected to
		// show its fingerprint dialog.
		FingerprintManager fm = phone(true, true);
		WelcomeActivity a = lockedWelcome(signup());
		// Lets queued main-looper work run, so the dialog fragment can be found by its tag.
		idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
		assertNotNull(d);
		View v = d.getView();
		// Inside the fingerprint dialog the gesture button stays hidden.
		assertEquals(View.GONE, v.findViewById(R.id.btn_gesture_lock).getVisibility());
		// A failed scan keeps the dialog open and only changes its text to the retry message. A
		// later success must then start the main screen.
		fp(fm).authenticationFails();
		idle();
		assertEquals(app().getString(R.string.new_fingerprint_enter_fail_again),
				((TextView) v.findViewById(R.id.tx_fingerprint)).getText().toString());
		fp(fm).authenticationSucceeds();
		assertEquals(MainFragmentActivity.class.getName(), startedClass(a));
	}

	@Test
	public void welcomeWithoutEnrolledPrintsShowsOnlyGesture() throws Exception {
		// Hardware without enrolled prints gives no dialog: only the gesture lock view is shown,
		// and nothing is started because the user has not unlocked yet.
		phone(true, false);
		WelcomeActivity a = lockedWelcome(signup());
		idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lock_view).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void gestureSelectFingerprintSwitch() throws Exception {
		// No fingerprint hardware, so the fingerprint row should be hidden and its switch should
		// do nothing.
		phone(false, false);
		user().edit().clear().putBoolean("GESTURE_LOCK_STATE", true).commit();
		GestureSetSelecteActivity a = Robolectric.buildActivity(GestureSetSelecteActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.fingerprint_lock).getVisibility());
		a.findViewById(R.id.fingerprint_lock_switch).performClick();
		assertFalse(user().contains("FINGERPRINT_LOCK_STATE")); // no sensor: nothing stored

		// The same shadows now report a sensor with prints, and a fresh activity reads that state
		// when it starts.
		phone(true, true);
		a = Robolectric.buildActivity(GestureSetSelecteActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fingerprint_lock).getVisibility());
		a.findViewById(R.id.fingerprint_lock_switch).performClick();
		// Each click flips the stored flag: the first turns it on and the second turns it off
		// again.
		assertTrue(user().getBoolean("FINGERPRINT_LOCK_STATE", false));
		a.findViewById(R.id.fingerprint_lock_switch).performClick();
		assertFalse(user().getBoolean("FINGERPRINT_LOCK_STATE", true));
	}

	@Test
	public void gestureSelectLockSwitch() throws Exception {
		phone(true, true);
		// With an empty preference file the gesture lock counts as off.
		user().edit().clear().commit();
		GestureSetSelecteActivity a = Robolectric.buildActivity(GestureSetSelecteActivity.class).setup().get();
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.gesture_login_switch)).getDrawable()); // off shows a picture
		// Turning the lock on opens the gesture-setting screen and passes the preference key to
		// set in the gesture_type extra.
		a.findViewById(R.id.gesture_lock_switch).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals("GESTURE_LOCK_STATE", set.getStringExtra("gesture_type"));
		shadowOf(a).receiveResult(set, Activity.RESULT_CANCELED, null); // back without a gesture
		// Setting was cancelled, so the lock stays off and the fingerprint row stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.fingerprint_lock).getVisibility());

		// Second case: the lock is on with a stored gesture and fingerprint on. Turning it off
		// must first go through DoorLockActivity to confirm the gesture.
		user().edit().putBoolean("GESTURE_LOCK_STATE", true).putString("GESTURE_LOCK_PASSWORD", "0147")
				.putBoolean("FINGERPRINT_LOCK_STATE", true).commit();
		a = Robolectric.buildActivity(GestureSetSelecteActivity.class).setup().get();
		a.findViewById(R.id.gesture_lock_switch).performClick();
		Intent close = shadowOf(a).getNextStartedActivity();
		assertEquals(DoorLockActivity.class.getName(), close.getComponent().getClassName());
		assertEquals(DoorLockActivity.CLOSE_LOCK_GES, close.getStringExtra(DoorLockActivity.TYPE));
		// The confirmation comes back with result code 12 and a result_type of CLOSE_LOCK_GES. The
		// asserts below then expect the state, the gesture and the fingerprint flag all cleared.
		shadowOf(a).receiveResult(close, 12, new Intent().putExtra("result_type", DoorLockActivity.CLOSE_LOCK_GES));
		assertFalse(user().getBoolean("GESTURE_LOCK_STATE", true));
		assertNull(user().getString("GESTURE_LOCK_PASSWORD", null));
		assertFalse(user().getBoolean("FINGERPRINT_LOCK_STATE", true)); // no gesture left: fingerprint off
	}

	@Test
	public void aboutUpdateDownloadsAndInstalls() throws Exception {
		// The local server answers with these fixed bytes, so the downloaded file can be compared
		// byte for byte.
		final byte[] apk = "PK-fake-apk".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, and backlog 0 asks for the system default queue
		// length.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/rollup.apk", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The declared length equals the array length, so the client reads exactly these
				// bytes. close() then ends the exchange.
				ex.sendResponseHeaders(200, apk.length);
				ex.getResponseBody().write(apk);
				ex.close();
			}
		});
		http.start();
		try {
			// The test server advertises version 99.0, with a download URL on the port the local
			// server actually received.
			server.setCompanyVersion("0", "99.0", "http://127.0.0.1:" + http.getAddress().getPort() + "/rollup.apk");
			Robolectric.buildActivity(AboutActivity.class).setup(); // warm-up, as in AccountJobsTest
			AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
			View b = a.findViewById(R.id.btn_updata);
			// Gives queued main-looper work 100 ms of clock time and background threads 700 ms of
			// real time before the button is touched.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(700);
			long t = SystemClock.uptimeMillis();
			// Down at y=500, a move to y=400 and up at y=400 are all given the same event time t,
			// which makes a 100-pixel upward drag on the update button.
			b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
			b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 400, 0));
			b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 400, 0));
			// The test goes on only after waitFor reports that an alert dialog has been shown.
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			}));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(); // the button's message runs on the main looper
			// the app may not install packages yet: it asks for the setting first
			Intent ask = shadowOf(a).getNextStartedActivity();
			// The first intent asks the user to allow installs from this app.
			assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
			// With RESULT_OK the app goes on to start the installer.
			shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
			// The installer intent is a VIEW of an APK type on a content URI from the app's
			// provider authority, with path /apk/rollup.apk.
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("com.ixroto.activity.provider", install.getData().getAuthority());
			assertEquals("/apk/rollup.apk", install.getData().getPath());
			// The download lands in the apk subfolder of the app's external files directory and
			// must hold exactly the served bytes.
			byte[] got = java.nio.file.Files.readAllBytes(new java.io.File(a.getExternalFilesDir("apk"), "rollup.apk").toPath());
			int n = got.length;
			assertEquals("PK-fake-apk", new String(got, 0, n, "UTF-8"));
			// Settings answers "cancelled" even after the user allowed installs
			shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
			// The package manager now reports that installs are allowed, and that is enough for
			// the app to start the installer again even though the result code is RESULT_CANCELED.
			shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
			assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		} finally {
			// Runs in finally, so the port is freed even when an assertion fails. A delay of 0
			// stops without waiting for open exchanges.
			http.stop(0);
		}
	}

	@Test
	public void loginCheckboxesAndServerSetting() throws Exception {
		// The account is made before USERINFO is cleared. Clearing only local preferences leaves
		// the server-side account in place.
		String m = signup();
		user().edit().clear().commit();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.check_issavepass_cb).performClick(); // on by default: now off
		// Each click stores its checkbox at once, which the two asserts read back before any
		// login.
		a.findViewById(R.id.check_autologin).performClick();
		assertFalse(user().getBoolean("REMEMBER", true));
		assertTrue(user().getBoolean("AUTOLOGIN", false));
		((TextView) a.findViewById(R.id.phone_login)).setText(m);
		((TextView) a.findViewById(R.id.password_login)).setText("secret1");
		// With remember off and autologin on, the app still logs in and starts the main screen,
		// but it does not keep the password.
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(MainFragmentActivity.class.getName(), startedClass(a));
		assertNull(user().getString("PASSWORD", null)); // not remembered

		// A fresh Login screen is built for the server setting, so the earlier login state plays
		// no part.
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.btn_setting).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("127.0.0.1:" + (server.port() + 1));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK button posted before the stored server is read back.
		idle();
		assertEquals("127.0.0.1:" + (server.port() + 1), com.ixroto.util.Utils.getUserDefineServer());
	}
}
