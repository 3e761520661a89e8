/*
 * Robolectric tests for doorbell settings, the Wi-Fi screens and the other paths of
 * DeviceBindActivity. Doorbell settings are loaded and saved through the test server and then read
 * back with a GET. The Wi-Fi tests feed scan results through the Wi-Fi manager shadow and a
 * broadcast, tap list rows and check the QR payload or the network being joined. The bind tests
 * reset the AnyChat SDK, read the requests the app sent and deliver device replies. The name "tom"
 * stored in USERINFO comes back as userName in the bind request.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;
import com.smarthome.fragment.MainMyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DoorbellSettingsTest extends AppTestBase {

	/**
	 * Counts across the class, giving mobiles "13911001000", "13911001001" and so on, apart from
	 * DeviceSettingsTest's numbers.
	 */
	private static int accounts;

	private static void freshAnyChat() throws Exception {
		// Clears recorded traffic, then forces the singleton helper to drop its cached SDK and
		// initialise again on the fresh one.
		AnyChatCoreSDK.resetForTest();
		// the app's AnyChat helper is a singleton: let it take the fresh SDK as the app does at start
		Field f = anychatUtil.class.getDeclaredField("anyChatCoreSDK");
		f.setAccessible(true);
		f.set(anychatUtil.getInstance(), null);
		anychatUtil.getInstance().initSdk();
	}

	/** Signs up (the app's HTTP client keeps the session) and saves the login where the app keeps it. */
	private String signUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = "1391000" + (1000 + accounts++);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", "pw1234");
		p.put("name", "tom");
		assertTrue(Utils.sendPostResquest(ctx, "/app/signup", p, "UTF-8").contains("success"));
		ctx.getSharedPreferences("MOBILEPASSWORD", 0).edit().putString("MOBILE", mobile)
				.putString("PASSWORD", "pw1234").commit();
		// The bind request reads its userName from this NAME. jsonBind expects "tom" in the
		// request for that reason.
		ctx.getSharedPreferences("USERINFO", 0).edit().putString("NAME", "tom").commit();
		return mobile;
	}

	// ---- (1) doorbell settings ----

	private Activity doorbellSettings(String imei) throws Exception {
		// the extras deviceUserAdapter puts
		Intent i = new Intent().putExtra("device", imei).putExtra("deviceVer", "1.2.0").putExtra("deviceType", "1");
		// The settings block becomes visible only after the screen has loaded, so the tests wait
		// for it before reading any checkbox.
		final Activity a = Robolectric.buildActivity(DoorbellSettingActivity.class, i).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.scroll_item).getVisibility() == View.VISIBLE;
			}
		}));
		return a;
	}

	private boolean checked(Activity a, int id) {
		// Reads a checkbox by id; the caller must pass an id that belongs to a CheckBox.
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void doorbellSettingsLoadAndSave() throws Exception {
		String imei = "86100000000001";
		// Registers the device with AnyChat id 71 and binds it to a new account, so the settings
		// exist on the server for this user.
		server.registerDevice(imei, "1.2.0", "1", 71);
		server.bindDevice(signUp(), imei, "Front door");
		final Activity a = doorbellSettings(imei);
		assertTrue(checked(a, R.id.checkbox_title1));       // push on by default
		assertTrue(checked(a, R.id.checkbox_videocall));
		assertFalse(checked(a, R.id.checkbox_title3));
		assertEquals("SMS alert", ((TextView) a.findViewById(R.id.textview_title3)).getText().toString());
		// turn on SMS and monitoring, then save
		a.findViewById(R.id.checkbox_title3).performClick();
		a.findViewById(R.id.checkbox_monitor).performClick();
		// A successful save shows the success toast and finishes the screen. The GET below then
		// checks that SMS, monitoring and the default push are all stored as 1.
		a.findViewById(R.id.set_save).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals(a.getString(R.string.result_success), ShadowToast.getTextOfLatestToast());
		String s = Utils.sendGetResquest(a, "/app/device_setting?imei=" + imei);
		// The server reply is the assertion message, so a failure shows what was stored.
		assertTrue(s, s.contains("\"mode_sms\":1") && s.contains("\"monitor\":1") && s.contains("\"mode_push\":1"));
	}

	@Test
	public void doorbellSettingsOfUnboundDeviceAreNotSaved() throws Exception {
		signUp();
		// This number was never registered or bound, so saving gets the failure toast and the
		// screen stays open.
		final Activity a = doorbellSettings("86100000000099");
		a.findViewById(R.id.set_save).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.result_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(a.isFinishing());
	}

	// ---- (2) + (4) WifiSettingActivity2 and WifiListAdapter ----

	private static ScanResult scan(String ssid, String caps) {
		// Every scan shares one BSSID and has level -50 and frequency 2412 MHz. Only the SSID and
		// the capabilities string differ.
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = "00:11:22:33:44:55";
		r.capabilities = caps;
		r.level = -50;
		r.frequency = 2412;
		return r;
	}

	private static void scanResults(ScanResult... results) {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// The results are set on the shadow, then the scan-results broadcast tells registered
		// receivers to read them, and idle runs those receivers.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>(Arrays.asList(results)));
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	private Activity wifiList2() {
		// This user name comes back as the last argument of getWifiSSIDWithPsw in the expected QR
		// payloads.
		ControlCenter.selfUserName = "tom";
		// opened from the "me" tab's Wi-Fi row
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainMyFragment f = new MainMyFragment();
		// commitNow() attaches the fragment synchronously, so its view exists for the click on the
		// next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		f.getView().findViewById(R.id.frag_my_wifi_setting).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(WifiSettingActivity2.class.getName(), next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(WifiSettingActivity2.class, next).setup().get();
		// High-accuracy location mode is set before the search button is pressed.
		Settings.Secure.putInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		a.findViewById(R.id.wifi_search).performClick();
		// "Cafe" has no security flags and "Home" is WPA2, giving one open row and one secured
		// row.
		scanResults(scan("Cafe", "[ESS]"), scan("Home", "[WPA2-PSK-CCMP][ESS]"));
		return a;
	}

	private static void tap(ListView lv, int pos) {
		// Clicks a row using a view the adapter builds on the spot, then runs posted work such as
		// a dialog or a started activity.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	/**
	 * Depth-first search that returns the first EditText found under the view, or null if there is
	 * none.
	 */
	private static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	/** Types the password into the app's prompt and presses OK. */
	private static void enterPassword(String pw) {
		// The password prompt is the latest dialog, a support AlertDialog whose input field is
		// found by searching its decor view.
		Dialog d = ShadowDialog.getLatestDialog();
		findEdit(d.getWindow().getDecorView()).setText(pw);
		((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void wifiListOpenAndSecuredNetworksGiveQrCode() throws Exception {
		Activity a = wifiList2();
		ListView lv = (ListView) a.findViewById(R.id.wifi_list);
		// Both scanned networks are listed, and the second row shows "Home".
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Home", ((TextView) row.findViewById(R.id.wifi_item_ssid)).getText().toString());
		tap(lv, 0); // open network: no password asked
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The open network goes straight to the QR screen, with an empty password and type "1".
		// The WPA2 network asks for a password and uses type "3".
		assertEquals(Utils.getWifiSSIDWithPsw("Cafe", "", "1", "tom"), qr.getStringExtra("json"));
		tap(lv, 1);
		enterPassword("secret123");
		qr = shadowOf(a).getNextStartedActivity();
		assertEquals(Utils.getWifiSSIDWithPsw("Home", "secret123", "3", "tom"), qr.getStringExtra("json"));
	}

	@Test
	public void wifiShortPasswordIsRefused() throws Exception {
		Activity a = wifiList2();
		tap((ListView) a.findViewById(R.id.wifi_list), 1);
		// Six characters are refused with a toast and nothing is started, while "secret123" passes
		// in the test above.
		enterPassword("secret");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.str_input_pw_error), ShadowToast.getTextOfLatestToast());
	}

	// ---- (3) WifiSettingActivity: hotspot list and joining it (the post to the hotspot is not tested) ----

	@Test
	public void wifiSettingListsOnlyTheHotspotAndJoinsIt() throws Exception {
		Activity a = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
		// Of the two networks only "IxroTo_01" is listed, so tapping row 0 picks the hotspot.
		scanResults(scan("Home", "[WPA2-PSK-CCMP][ESS]"), scan("IxroTo_01", "[WPA2-PSK-CCMP][ESS]"));
		ListView lv = (ListView) a.findViewById(R.id.wifi_list);
		assertEquals(1, lv.getAdapter().getCount());
		tap(lv, 0);
		assertEquals(a.getString(R.string.new_wifi_connecting), ((TextView) a.findViewById(R.id.net_statue)).getText().toString());
		WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The screen shows it is connecting and adds the hotspot as a configured network, with its
		// SSID in quotes.
		assertEquals("\"IxroTo_01\"", wm.getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void wifiSettingRefusesHotspotWhenAlreadyJoined() throws Exception {
		Activity a = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
		scanResults(scan("IxroTo_01", "[WPA2-PSK-CCMP][ESS]"));
		WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Makes the Wi-Fi manager report that the phone is already on the hotspot.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("IxroTo_01");
		shadowOf(wm).setConnectionInfo(info);
		// Network type 1 is ConnectivityManager.TYPE_WIFI. The info reports a connected, available
		// Wi-Fi link.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true,
				NetworkInfo.State.CONNECTED);
		idle();
		a.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
		// joined; the new scan it asks for is not back yet
		TextView step = (TextView) a.findViewById(R.id.link_step);
		// Runs main-looper tasks one at a time, at most 20, and stops as soon as the step text
		// appears. This checks the screen before the rescan it requests comes back.
		for (int i = 0; i < 20 && !step.getText().toString().equals(a.getString(R.string.new_wifi_select_to_connected)); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(a.getString(R.string.new_wifi_select_to_connected), step.getText().toString());
		tap((ListView) a.findViewById(R.id.wifi_list), 0);
		// Tapping the hotspot while already joined gives the already-connected toast instead of a
		// new join.
		assertEquals("IxroTo" + a.getString(R.string.new_wifi_hot_connected), ShadowToast.getTextOfLatestToast());
		// After the refusal the list no longer shows the hotspot.
		assertEquals(0, ((ListView) a.findViewById(R.id.wifi_list)).getAdapter().getCount()); // hotspot left out now
	}

	// ---- (5) DeviceBindActivity's other paths ----

	private Activity addUser(String user) throws Exception {
		// Type "1808" with a number and id opens the screen for adding another user to an existing
		// doorbell whose AnyChat id is 73.
		freshAnyChat();
		// as deviceUserAdapter's startAdminBindActivity opens it
		Intent i = new Intent().putExtra("type", "1808").putExtra("number", "86100000000005").putExtra("id", 73);
		Activity a = Robolectric.buildActivity(DeviceBindActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.edittext_user_name)).setText(user);
		a.findViewById(R.id.button_bind).performClick();
		return a;
	}

	@Test
	public void addUserToDoorbell() throws Exception {
		Activity a = addUser("jim");
		// The first buffer to id 73 asks to add "jim" to the doorbell with that number.
		assertTrue(AnyChatCoreSDK.sentBuffers(73).get(0).contains(
				"\"type\":\"requestAddOtherUserDevice\",\"userName\":\"jim\",\"device\":\"86100000000005\""));
		// A success status finishes the screen with the door-bind toast.
		AnyChatCoreSDK.deliverTransBuffer(73, "{\"command\":{\"type\":\"AddOtherUserDevice\",\"status\":\"success\"}}");
		idle();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.setting_tv_doorbind), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addUserNeedsAName() throws Exception {
		Activity a = addUser("");
		// An empty name is refused with a toast before any request goes to the doorbell.
		assertTrue(AnyChatCoreSDK.sentBuffers(73).isEmpty());
		assertEquals(a.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
	}

	private Activity jsonBind(final String imei, int anychatId) throws Exception {
		freshAnyChat();
		String mobile = signUp();
		// Registers the device with version 1.3.0 and the given AnyChat id. The asserts below
		// expect the JSON bind request in sentBuffers(-1).
		server.registerDevice(imei, "1.3.0", "1", anychatId);
		Activity a = Robolectric.buildActivity(DeviceBindActivity.class, new Intent().putExtra("type", "0")).setup().get();
		((EditText) a.findViewById(R.id.edittext_device_name)).setText("Gate");
		((EditText) a.findViewById(R.id.edittext_device_id)).setText(imei);
		a.findViewById(R.id.button_bind).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AnyChatCoreSDK.sentBuffers(-1).isEmpty();
			}
		}));
		// The request must match exactly, including the spaces after the commas. Its userName
		// comes from USERINFO's NAME.
		assertEquals("{\"command\":{\"type\":\"requestBindDevice\", \"deviceId\":\"" + imei + "\", \"userName\":\"tom\"}}",
				AnyChatCoreSDK.sentBuffers(-1).get(0));
		server.bindDevice(mobile, imei, "Gate"); // what the device does on the server when it accepts
		return a;
	}

	@Test
	public void jsonBindForNewDevice() throws Exception {
		String imei = "86100000000006";
		Activity a = jsonBind(imei, 74);
		// A BindDevice result equal to the device number counts as accepted: the main screen
		// starts and the device is recorded locally.
		AnyChatCoreSDK.deliverTransBuffer(74, "{\"command\":{\"type\":\"BindDevice\",\"result\":\"" + imei + "\"}}");
		Intent next = waitForStarted(a);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(imei, Utils.isBindDevice(a, "device_name=?", new String[]{imei}));
	}

	@Test
	public void jsonBindRefusedByDevice() throws Exception {
		Activity a = jsonBind("86100000000007", 75);
		// Any other result, such as "13", gives the reject toast and starts nothing.
		AnyChatCoreSDK.deliverTransBuffer(75, "{\"command\":{\"type\":\"BindDevice\",\"result\":\"13\"}}");
		idle();
		assertEquals(a.getString(R.string.reject_bind), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void scannedNumberFillsTheField() throws Exception {
		freshAnyChat();
		Activity a = Robolectric.buildActivity(DeviceBindActivity.class, new Intent().putExtra("type", "0")).setup().get();
		// The scan button opens the capture screen. Its result extra is then written into the
		// device number field, and the clear button is shown.
		a.findViewById(R.id.btn_history_title_scan).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "86100000000008"));
		assertEquals("86100000000008", ((EditText) a.findViewById(R.id.edittext_device_id)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_del).getVisibility());
		// a cancelled scan leaves the field as it is
		a.findViewById(R.id.btn_history_title_scan).performClick();
		// A cancelled scan with no data leaves the number typed earlier unchanged.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("86100000000008", ((EditText) a.findViewById(R.id.edittext_device_id)).getText().toString());
	}
}
