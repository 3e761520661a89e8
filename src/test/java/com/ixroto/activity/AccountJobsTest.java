/*
 * Runs the account screens under Robolectric against an HTTP account server, reached through
 * Utils.sendPostResquest and the inherited server field. Each test checks which activity an action
 * starts, which toast appears, or what lands in SharedPreferences or on the server. Most tests
 * make their own mobile number and sign it up first, so accounts are not shared between tests.
 * Since signup keeps the session cookie, screens acting on the current user, such as password
 * change and feedback, work without going through LoginActivity. Results that follow background
 * work are awaited with waitFor and waitForStarted rather than read at once.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixroto.R;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;
import com.smarthome.view.GestureUnlockView;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Account jobs against the account server stand-in: log in, auto-login, gestures, signup, passwords, profile, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/**
	 * Counter appended to each number, so two calls with the same clock reading still differ in
	 * their last digits.
	 */
	private static int next = 0;

	private static String mobile() {
		// Example: a clock of 123456789012 ns gives 56789012 after the modulo, so with next at 0
		// the result is 138567890120; the length varies because the remainder drops leading zeros
		// and next grows.
		return "138" + (System.nanoTime() % 100000000L) + (next++);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs up through the app's HTTP helper (keeps the session cookie, as after a login). */
	private static String signup(String mobile, String pass) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", pass);
		p.put("email", mobile + "@mail.example");
		p.put("name", "N");
		p.put("city", "C");
		// The email is built from the mobile, which lets forgottenPasswordMailsNewOne look up the
		// mail for that account.
		return Utils.sendPostResquest(app(), "/app/signup", p, "UTF-8");
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean toastIs(final int res) throws Exception {
		// Polls until the latest toast's text equals the string resource, so a toast shown after a
		// server reply is still caught.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static String startedClass(Activity a) throws Exception {
		Intent i = waitForStarted(a);
		// Null means nothing was started, which welcomeGestureLockThenLogin asserts after a wrong
		// pattern.
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Builds a fresh LoginActivity on each call and presses login at once; the caller checks the
	 * outcome through a toast or a started activity.
	 */
	private LoginActivity login(String mobile, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.phone_login, mobile);
		type(a, R.id.password_login, pass);
		click(a, R.id.login_btn);
		return a;
	}

	@Test
	public void loginOpensMain() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		assertEquals(MainFragmentActivity.class.getName(), startedClass(login(m, "secret1")));
	}

	@Test
	public void loginWrongPasswordShowsError() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		LoginActivity a = login(m, "wrong99");
		assertTrue(toastIs(R.string.login_psd_error));
		// Null here shows that the wrong password started no screen.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginUnknownUserAndEmptyField() throws Exception {
		login(mobile(), "secret1");
		assertTrue(toastIs(R.string.login_regist_error));
		// An empty mobile is refused with the input-hint toast, a different message from the
		// unknown-user one above.
		login("", "x");
		assertTrue(toastIs(R.string.str_account_input_hint));
	}

	@Test
	public void weixinAndQqWithoutTheirApps() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.imagebutton_qq); // QQ SDK answers "not installed"; the code shows nothing
		idle();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		click(a, R.id.imagebutton_weixin);
		assertTrue(toastIs(R.string.no_weichat));
		assertFalse(a.isFinishing()); // the user can still log in another way
	}

	@Test
	public void qqLoginSignsUpQqAccountAndMainShowsQqType() throws Exception {
		String openId = "OPENID" + mobile();
		// The open id is made unique from a fresh mobile; the test later logs in as qq_ plus this
		// id, with its MD5 as the password, so the third-party login must have created exactly
		// that account.
		Tencent.handIn(openId, "token1", "Qi");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.imagebutton_qq);
		Intent main = waitForStarted(a);
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", "qq_" + openId);
		p.put("password", Utils.Md5(openId));
		// Logging in directly with those credentials proves the account exists with that password.
		assertTrue(Utils.sendPostResquest(app(), "/app/login", p, "UTF-8").contains("\"success\""));
		// The main screen is built from the intent the login started, and its profile tab is
		// opened to read the login type and nick.
		MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		click(m, R.id.tab_my);
		idle();
		assertEquals(app().getString(R.string.qq), ((TextView) m.findViewById(R.id.textview_thirdtype)).getText().toString());
		assertEquals("Qi", ((TextView) m.findViewById(R.id.textview_nick)).getText().toString());
	}

	@Test
	public void welcomeAutoLoginOpensMain() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		// Stored credentials with AUTOLOGIN set to true are expected to make WelcomeActivity log
		// in by itself and open the main screen.
		app().getSharedPreferences("USERINFO", 0).edit().putString("NAME", m).putString("PASSWORD", "secret1")
				.putBoolean("AUTOLOGIN", true).commit();
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainFragmentActivity.class.getName(), startedClass(a));
	}

	/** Draws the points (0..8) on a gesture view. */
	private static void draw(GestureUnlockView v, int... points) throws Exception {
		// Measuring and laying out at 600 by 800 comes first, because the point positions read
		// below are used as touch coordinates on that layout.
		v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 600, 800);
		Field fx = GestureUnlockView.class.getDeclaredField("pointX");
		Field fy = GestureUnlockView.class.getDeclaredField("pointY");
		fx.setAccessible(true);
		fy.setAccessible(true);
		// pointX and pointY hold one coordinate per point, indexed by the numbers passed in
		// points.
		float[] x = (float[]) fx.get(v), y = (float[]) fy.get(v);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is pressed and each later point is reached by a move, all stamped
			// with the same time t.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x[points[i]], y[points[i]], 0));
		}
		int last = points[points.length - 1];
		// The lift happens at the last point, ending the pattern; an empty points array fails here
		// with an index error.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x[last], y[last], 0));
		idle();
	}

	@Test
	public void welcomeGestureLockThenLogin() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		// GESTURE_PASSWORD 0125 is the pattern through points 0, 1, 2 and 5, which the second draw
		// below matches.
		app().getSharedPreferences("USERINFO", 0).edit().putString("NAME", m).putString("PASSWORD", "secret1")
				.putBoolean("AUTOLOGIN", true).putString("GESTURE_PASSWORD", "0125").commit();
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GestureUnlockView lock = (GestureUnlockView) a.findViewById(R.id.lock_view);
		assertEquals(View.VISIBLE, lock.getVisibility());
		// This first try stops one point short, so nothing starts.
		draw(lock, 0, 1, 2);
		assertEquals(null, startedClass(a));
		draw(lock, 0, 1, 2, 5);
		assertEquals(MainFragmentActivity.class.getName(), startedClass(a));
	}

	@Test
	public void gestureSetSavesPattern() throws Exception {
		// Preferences are cleared so no earlier gesture or login state affects the setup.
		app().getSharedPreferences("USERINFO", 0).edit().clear().commit();
		GestureSetSelecteActivity sel = Robolectric.buildActivity(GestureSetSelecteActivity.class).setup().get();
		click(sel, R.id.gesture_login_switch);
		Intent open = shadowOf(sel).getNextStartedActivity();
		assertEquals("GESTURE_LOGIN_STATE", open.getStringExtra("gesture_type"));
		GestureSetActivity a = Robolectric.buildActivity(GestureSetActivity.class, open).setup().get();
		GestureUnlockView lock = (GestureUnlockView) a.findViewById(R.id.lock_view);
		// The first draw proposes 0367; the second draws 0368, which does not match and leaves
		// confirm disabled; the third repeats 0367, so confirming saves it.
		draw(lock, 0, 3, 6, 7);
		draw(lock, 0, 3, 6, 8);
		assertTrue(!a.findViewById(R.id.gesture_sure).isEnabled());
		draw(lock, 0, 3, 6, 7);
		click(a, R.id.gesture_sure);
		SharedPreferences p = app().getSharedPreferences("USERINFO", 0);
		assertEquals("0367", p.getString("GESTURE_PASSWORD", null));
		assertTrue(p.getBoolean("GESTURE_LOGIN_STATE", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerSignsUpAndOpensLogin() throws Exception {
		String m = mobile();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.id_reg, m);
		type(a, R.id.edittext_email, m + "@mail.example");
		type(a, R.id.password_reg, "secret1");
		// The repeated password differs, so the first submit must put an error on that field.
		type(a, R.id.password_reg_again, "secret2");
		type(a, R.id.username_reg, "Ann");
		type(a, R.id.city_reg, "Rome");
		click(a, R.id.register_reg);
		assertEquals(app().getString(R.string.new_pas_error),
				String.valueOf(((TextView) a.findViewById(R.id.password_reg_again)).getError()));
		type(a, R.id.password_reg_again, "secret1");
		click(a, R.id.register_reg);
		assertEquals(LoginActivity.class.getName(), startedClass(a));
		// A second signup for the same mobile answers with 001, showing that the screen created
		// the account.
		assertTrue(signup(m, "x").contains("\"001\""));
	}

	@Test
	public void forgottenPasswordMailsNewOne() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		Intent i = new Intent(app(), ModifyDataActivity.class).putExtra("enterType", 3);
		ModifyDataActivity a = Robolectric.buildActivity(ModifyDataActivity.class, i).setup().get();
		// A fresh mobile that was never signed up is entered first, so the request must fail even
		// though the email belongs to the signed-up account.
		type(a, R.id.phone_modify_data, mobile());
		type(a, R.id.edittext_email, m + "@mail.example");
		type(a, R.id.username_modify_data, "N");
		type(a, R.id.city_modify_data, "C");
		click(a, R.id.save_btn);
		assertTrue(toastIs(R.string.string_find_pswd_fail));
		type(a, R.id.phone_modify_data, m);
		click(a, R.id.save_btn);
		assertTrue(toastIs(R.string.string_find_pswd_suc));
		assertNotNull(server.lastMail(m + "@mail.example"));
	}

	@Test
	public void profileSaved() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		// The MOBILEPASSWORD preferences hold the profile the screen shows; enterType 1 opens it
		// for editing, and a saved change is expected to be written back there.
		app().getSharedPreferences("MOBILEPASSWORD", 0).edit().putString("MOBILE", m).putString("name", "N")
				.putString("city", "C").putString("email", m + "@mail.example").commit();
		Intent i = new Intent(app(), ModifyDataActivity.class).putExtra("enterType", 1);
		ModifyDataActivity a = Robolectric.buildActivity(ModifyDataActivity.class, i).setup().get();
		assertEquals(m, ((TextView) a.findViewById(R.id.phone_modify_data)).getText().toString());
		type(a, R.id.city_modify_data, "Paris");
		click(a, R.id.save_btn);
		assertTrue(toastIs(R.string.modify_success));
		assertEquals("Paris", app().getSharedPreferences("MOBILEPASSWORD", 0).getString("city", null));
	}

	@Test
	public void modifyPassword() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		// No login happens first; the screen works on the account that signup left in the session.
		ModifyPassActivity a = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
		type(a, R.id.old_pass_modify, "secret1");
		type(a, R.id.new_pass_modify, "secret2");
		type(a, R.id.renew_pass_modify, "secret3");
		click(a, R.id.save_pass);
		assertTrue(toastIs(R.string.different_password));
		// From here the new and repeated passwords match, so only the old password decides: a
		// wrong one gives the failure toast, the right one opens LoginActivity.
		type(a, R.id.old_pass_modify, "bad");
		type(a, R.id.renew_pass_modify, "secret2");
		click(a, R.id.save_pass);
		assertTrue(toastIs(R.string.modify_password_failure));
		type(a, R.id.old_pass_modify, "secret1");
		click(a, R.id.save_pass);
		assertEquals(LoginActivity.class.getName(), startedClass(a));
		// After the change the account still exists and logs in with secret2.
		assertTrue(signup(m, "x").contains("\"001\""));
		LoginActivity l = login(m, "secret2");
		assertEquals(MainFragmentActivity.class.getName(), startedClass(l));
	}

	@Test
	public void feedbackSent() throws Exception {
		String m = mobile();
		signup(m, "secret1");
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Submitting with no text must give the empty-content toast.
		click(a, R.id.btn_feedback_save);
		assertTrue(toastIs(R.string.content_is_empty));
		type(a, R.id.et_feedback_content, "bell lags " + m);
		type(a, R.id.et_feedback_content2, "555");
		click(a, R.id.btn_feedback_save);
		// The expected server entry is the mobile, a colon and the first field, so the second
		// field, 555, is outside the checked prefix.
		final String want = m + ": bell lags " + m;
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String f : server.feedbacks()) if (f.startsWith(want)) return true;
				return false;
			}
		}));
	}

	@Test
	public void aboutChecksVersion() throws Exception {
		// The server reports version v99.0; the dialog message is expected to end in 99.0 without
		// the v.
		server.setCompanyVersion("0", "v99.0", "http://127.0.0.1/x.apk");
		Robolectric.buildActivity(AboutActivity.class).setup(); // warm-up: the first screen takes longer than 500 ms to lay out
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View b = a.findViewById(R.id.btn_updata);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out before the screen notes
		Thread.sleep(700); // the button's resting place, 500 ms after it opens
		long t = SystemClock.uptimeMillis();
		// Press at y 500, drag up to 400 and lift there, all at one time stamp, touching the
		// button at the resting place noted above.
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 400, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 400, 0));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" 99.0"));
		click(a, R.id.textview_privacy);
		assertEquals(PrivacyPolicyActivity.class.getName(), startedClass(a));
		// PrivacyPolicyActivity is built once only to check that it sets up without error.
		Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
	}

	@Test
	public void mainButtonsOpenLoginAndRegister() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both buttons are pressed on the same activity; each check reads the next started intent
		// in turn.
		click(a, R.id.login_home);
		assertEquals(LoginActivity.class.getName(), startedClass(a));
		click(a, R.id.register_home);
		assertEquals(RegisterActivity.class.getName(), startedClass(a));
	}
}
