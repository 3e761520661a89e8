/*
 * Robolectric tests for binding a doorbell and for the gesture door lock. Accounts are created
 * through the app's HTTP helper and saved in the MOBILEPASSWORD preferences, and devices are
 * registered on the test base's server. Bind tests reset the AnyChat SDK, press bind and wait for
 * the app's request. They then answer as the device and check that the main screen starts and that
 * the device is recorded locally. The lock tests draw a stroke on the gesture view and compare the
 * result with a stored gesture.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;
import com.smarthome.view.GestureUnlockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends AppTestBase {

	/**
	 * Static, so it keeps counting across every test in this class and each signUp gets a new
	 * mobile: "13900001000", then "13900001001", and so on.
	 */
	private static int accounts;

	/** Signs up a new account through the app's HTTP path and saves it where the app keeps it. */
	private String signUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = "1390000" + (1000 + accounts++);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", "pw1234");
		p.put("name", "tom");
		// The signup reply must contain "success". The number and password are then stored where
		// the app reads its login from.
		assertTrue(Utils.sendPostResquest(ctx, "/app/signup", p, "UTF-8").contains("success"));
		ctx.getSharedPreferences("MOBILEPASSWORD", 0).edit().putString("MOBILE", mobile)
				.putString("PASSWORD", "pw1234").commit();
		return mobile;
	}

	private Activity bindScreen(String imei) {
		// Type "0" opens the screen in add-by-number mode, and the test fills in the name and
		// device number before pressing bind.
		Activity a = Robolectric.buildActivity(DeviceBindActivity.class,
				new Intent().putExtra("type", "0")).setup().get();
		((EditText) a.findViewById(R.id.edittext_device_name)).setText("Front door");
		((EditText) a.findViewById(R.id.edittext_device_id)).setText(imei);
		a.findViewById(R.id.button_bind).performClick();
		return a;
	}

	@Test
	public void bindsDoorbellByNumber() throws Exception {
		// Same SDK reset as the other tests. Without it the helper would keep the SDK instance
		// from an earlier test.
		AnyChatCoreSDK.resetForTest();
		// the app's AnyChat helper is a singleton: let it take the fresh SDK as the app does at start
		Field f = anychatUtil.class.getDeclaredField("anyChatCoreSDK");
		f.setAccessible(true);
		f.set(anychatUtil.getInstance(), null);
		anychatUtil.getInstance().initSdk();
		signUp();
		final String imei = "86000000000001";
		// Registers the device on the test server with 57, the AnyChat id the test later answers
		// from.
		server.registerDevice(imei, "1.2.0", "1", 57);
		Activity a = bindScreen(imei);
		// The app's request carrying the number must appear in sentBuffers(-1) before the device's
		// reply is delivered.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AnyChatCoreSDK.sentBuffers(-1).contains(imei);
			}
		}));
		// The device answers from id 57 with its own number. After that the app is expected to add
		// it as a friend and start the main screen.
		AnyChatCoreSDK.deliverTransBuffer(57, imei);
		Intent next = waitForStarted(a);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AnyChatCoreSDK.sentBuffers(0).contains("addfriend:57"));
		// The local device record is looked up by device_name, and it holds the number.
		assertEquals(imei, Utils.isBindDevice(a, "device_name=?", new String[]{imei}));
	}

	@Test
	public void shortNumberIsRefused() throws Exception {
		AnyChatCoreSDK.resetForTest();
		// A seven-digit number is refused with a toast before anything is sent. This is why this
		// test resets the SDK but does not reinitialise the helper.
		Activity a = bindScreen("8600001");
		idle();
		assertEquals(a.getString(R.string.enter_imei), ShadowToast.getTextOfLatestToast());
		assertTrue(AnyChatCoreSDK.sentBuffers(-1).isEmpty());
	}

	@Test
	public void mainAddDeviceOpensManagerWhichOpensBindByNumber() throws Exception {
		signUp();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// isShown() is true only when the button and all its parents are visible, which confirms
		// the home tab is the one showing.
		assertTrue(main.findViewById(R.id.main_add_device).isShown()); // on the home tab
		main.findViewById(R.id.main_add_device).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceManagerActivity.class.getName(), open.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(DeviceManagerActivity.class, open).setup().get();
		// The number-binding entry opens DeviceBindActivity with type "0", the same mode
		// bindScreen uses.
		a.findViewById(R.id.device_add_ihome8).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceBindActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("type"));
	}

	private Activity drawOnLock(String stored) throws Exception {
		// The gesture the lock compares against is stored before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).edit()
				.putString("GESTURE_LOCK_PASSWORD", stored).commit();
		Activity a = Robolectric.buildActivity(DoorLockActivity.class,
				new Intent().putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK)).setup().visible().get();
		GestureUnlockView v = (GestureUnlockView) a.findViewById(R.id.door_lock_view);
		// The view is laid out at 600×800 before the point coordinates it keeps in its private
		// pointX and pointY arrays are read.
		v.layout(0, 0, 600, 800);
		Field fx = GestureUnlockView.class.getDeclaredField("pointX");
		Field fy = GestureUnlockView.class.getDeclaredField("pointY");
		fx.setAccessible(true);
		fy.setAccessible(true);
		float[] x = (float[]) fx.get(v), y = (float[]) fy.get(v);
		long t = SystemClock.uptimeMillis();
		// a diagonal stroke through points 0, 4 and 8: "048"
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[0], y[0], 0));
		// Twenty move events go from point 0 to point 8 in equal steps. For example, i=10 gives
		// f=0.5, the halfway position between the two points.
		for (int i = 1; i <= 20; i++) {
			float f = i / 20f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
					x[0] + (x[8] - x[0]) * f, y[0] + (y[8] - y[0]) * f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x[8], y[8], 0));
		return a;
	}

	@Test
	public void doorLockOpensWithGesture() throws Exception {
		Activity a = drawOnLock("048");
		// A matching gesture finishes the screen with result code 102.
		assertTrue(a.isFinishing());
		assertEquals(102, shadowOf(a).getResultCode());
	}

	@Test
	public void doorLockWrongGestureStays() throws Exception {
		// The stored "012" differs from the drawn stroke, so the screen stays open and shows a
		// toast.
		Activity a = drawOnLock("012");
		assertTrue(!a.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
