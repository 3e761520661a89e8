/*
 * Tests for the expanded row that MainFragmentActivity shows for a bound device, covering each
 * device type's buttons and what they start or send. row() signs up a user and binds one device of
 * the given type through the test server, logs in and stores the reply in the local database,
 * starts the main activity, waits for its single row, marks that item online and expands it. The
 * fields main, list and item are set there and are read afterwards by bind() and press(). bind()
 * renders the row again from the adapter, press() clicks a button and returns the activity intent
 * it started, and lastSent() reads the last command the AnyChat stub recorded for a device.
 */
package com.ixroto.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alvovo.activity.IotDeviceActivity;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.eltezo.app.activity.MainZigActivity;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.DeviceBindActivity;
import com.ixroto.activity.DoorLockActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.SmartHomeMainActivity;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.controlcenter.UserItem;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;
import com.peldarel.LockInterimPwActivity;
import com.peldarel.LockRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The expanded device row: each device type's buttons and the screens / commands they start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRowButtonsTest extends AppTestBase {

	/**
	 * Set by row(), so each test calls row() before bind() or press().
	 */
	private MainFragmentActivity main;
	private ListView list;
	private UserItem item;

	/** Logs in (remembering the name as LoginActivity does) with one bound device of the type, hosts the tabs and expands the online row. */
	private View row(String type, int anychatId) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The anychat id builds both identifiers, so tests do not collide: 9301 gives mobile
		// "13800009301" and IMEI "860000000009301", which the lock test later expects as the bind
		// "number".
		String mobile = "1380000" + anychatId, imei = "86000000000" + anychatId;
		anychatUtil.getInstance().setContent(ctx); // as BackService starts it after login
		anychatUtil.getInstance().initSdk();
		server.registerDevice(imei, "1.0", type, anychatId);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", "pw1234");
		Utils.sendPostResquest(ctx, "/app/signup", p, "UTF-8");
		// The device is bound after signup and before login, so the login reply saved to the
		// database below is fetched after the binding.
		server.bindDevice(mobile, imei, "Dev" + type);
		String reply = Utils.sendPostResquest(ctx, "/app/login", p, "UTF-8");
		Utils.saveUserInfo(ctx, mobile, "pw1234", null);
		ctx.getSharedPreferences("USERINFO", 0).edit().putString("NAME", mobile).commit();
		// Clearing the database first leaves only the reply just fetched, which the wait for
		// exactly one row below relies on.
		Utils.delDB(ctx);
		Utils.saveJsonToDB(ctx, reply);
		// The list is static and is cleared, so index 0 below can only be the item added for this
		// login.
		ControlCenter.mOnlineFriendItems.clear();
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.upDateAnychat();
		list = ((PullToRefreshListView) main.findViewById(R.id.main_home_fragment_list)).getRefreshableView();
		// Fails the test if the adapter never appears with exactly one row.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		item = ControlCenter.mOnlineFriendItems.get(0);
		// Set before the first bind, so the expanded row is built for an online device.
		item.setIsOnline(1);
		View row = bind();
		row.findViewById(R.id.layout).performClick();
		// The view bound before the click shows the collapsed state, so the adapter is asked for a
		// fresh view that reflects the expansion.
		return bind();
	}

	private View bind() {
		// Position getHeaderViewsCount() is the first data row after the pull-to-refresh header; a
		// null convertView makes the adapter build a new view each time.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// A measure and layout at a fixed 480 by 800 give the children sizes, so clicks on them
		// behave as they would on screen.
		row.measure(0, 0);
		row.layout(0, 0, 480, 800);
		return row;
	}

	private Intent press(View row, int button, Class<?> screen) {
		View b = row.findViewById(button);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		// If the click started nothing, i is null and the next line throws instead of failing the
		// assertion.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String lastSent(int id) {
		List<AnyChatCoreSDK.Sent> s = AnyChatCoreSDK.sent("TransBuffer", id);
		// Returns "" when nothing was sent, so contains() checks fail as assertions rather than
		// throwing; the bytes are decoded with the platform default charset.
		return s.isEmpty() ? "" : new String(s.get(s.size() - 1).data);
	}

	@Test
	public void lockOpensRecordsTempPasswordAdminBindAndGestureCheckedDoor() throws Exception {
		View row = row("1807", 9301);
		Intent rec = press(row, R.id.frag_device_smart_home, LockRecordActivity.class);
		assertEquals(9301, rec.getIntExtra("id", 0));
		assertEquals("1807", rec.getStringExtra("deviceType"));
		Intent pw = press(row, R.id.frag_device_smart_electricity, LockInterimPwActivity.class);
		assertEquals(9301, pw.getIntExtra("id", 0));
		assertEquals("1807", pw.getStringExtra("deviceType"));
		// the account that bound the device first manages it: add-user button
		Intent bind = press(row, R.id.frag_device_32, DeviceBindActivity.class);
		// The add-user screen receives type "1808", not the row's "1807", together with the device
		// IMEI as number.
		assertEquals("1808", bind.getStringExtra("type"));
		assertEquals("860000000009301", bind.getStringExtra("number"));
		assertEquals(9301, bind.getIntExtra("id", 0));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.frag_device_33).getVisibility());
		// gesture lock on, no fingerprint hardware: the door button asks for the gesture first
		main.getSharedPreferences("USERINFO", 0).edit().putBoolean("GESTURE_LOCK_STATE", true).commit();
		row.findViewById(R.id.frag_device_door_lock).performClick();
		// Started for a result with REQUESTCODE, so the gesture check reports back to main.
		org.robolectric.shadows.ShadowActivity.IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DoorLockActivity.class.getName(), lock.intent.getComponent().getClassName());
		assertEquals(DoorLockActivity.OPEN_LOCK, lock.intent.getStringExtra(DoorLockActivity.TYPE));
		assertEquals(DoorLockActivity.REQUESTCODE, lock.requestCode);
	}

	@Test
	public void passwordLockSendsTypedPasswordToOpenDoor() throws Exception {
		View row = row("15066", 9302);
		row.findViewById(R.id.frag_device_door_lock).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("4321");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work, so the command has been handed to the SDK before it is read.
		idle();
		assertEquals("{\"command\":{\"type\":\"requestPwOpenLock\",\"pw\":\"4321\"}}", lastSent(9302));
	}

	@Test
	public void smartHomeBoxOpensSmartHomeOrLocalZigbeeAndOpensDoorAfterConfirm() throws Exception {
		View row = row("4", 9303);
		// Expanding a type "4" row already asks the box for its Wi-Fi info.
		assertTrue(lastSent(9303).contains("requestWifiInfo"));
		// not on the box's Wi-Fi (no gateway): the smart-home screen through the device
		DhcpInfo dhcp = new DhcpInfo();
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);
		assertEquals(9303, press(row, R.id.frag_device_smart_home, SmartHomeMainActivity.class).getIntExtra("id", 0));
		// power mode dialog: normal mode goes to the device
		row.findViewById(R.id.frag_device_smart_electricity).performClick();
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((android.widget.RadioButton) dlg.findViewById(R.id.radiobutton1)).setChecked(true);
		dlg.findViewById(R.id.btn_resume).performClick();
		assertTrue(lastSent(9303).contains("\"requestAlterElectricMode\",\"mode\":\"1\""));
		// on the box's own Wi-Fi (gateway as its wifiInfo reported) in normal mode: local ZigBee screen
		item.setGateWay("192.168.1.1");
		item.setIp("192.168.1.20");
		main.getSharedPreferences("electricityMode", 0).edit().putInt(item.getUserName(), 1).commit();
		dhcp.gateway = 0x0101A8C0;
		// Gateway match plus mode 1 stored under the device name selects the local screen, which
		// receives the device IP.
		assertEquals("192.168.1.20", press(row, R.id.frag_device_smart_home, MainZigActivity.class).getStringExtra("ip"));
		// door without gesture lock: confirm dialog, then OpenDoor
		row.findViewById(R.id.frag_device_door_lock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("OpenDoor", lastSent(9303));
	}

	@Test
	public void iotHubOpensIotDevices() throws Exception {
		View row = row("5", 9304);
		assertEquals(9304, press(row, R.id.frag_device_smart_home, IotDeviceActivity.class).getIntExtra("id", 0));
		// six buttons and the manager's add-user button: the third row shows
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_layout3).getVisibility());
	}

	@Test
	public void lock1901LocksDoor() throws Exception {
		View row = row("1901", 9305);
		assertEquals(9305, press(row, R.id.frag_device_smart_home, LockInterimPwActivity.class).getIntExtra("id", 0));
		row.findViewById(R.id.frag_device_smart_electricity).performClick();
		// Unlike the type "4" box, this button sends its command at once with no dialog.
		assertEquals("{\"command\":{\"type\":\"requestLock\"}}", lastSent(9305));
	}
}
