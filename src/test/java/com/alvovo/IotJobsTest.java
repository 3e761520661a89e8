/*
 * Robolectric tests that drive the IoT device screens through the SDK's resetForTest, sentBuffers
 * and deliverTransBuffer hooks. Each test opens a screen with the intent extra "id" set to DEV and
 * checks the most recent buffer sent to DEV. It then delivers a device reply and checks switches,
 * list adapters, toasts, stored preferences or the next started activity. Replies often lead to
 * the next request, so assertions alternate between last() and device(). resetDevice clears the
 * SDK and anychatUtil's shared lists before every test, since otherwise they carry data from one
 * test into the next.
 */
package com.alvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alvovo.activity.AlarmRecordActivity;
import com.alvovo.activity.IotAtHomeActivity;
import com.alvovo.activity.IotBindActivity;
import com.alvovo.activity.IotDeviceActivity;
import com.alvovo.activity.IotSirenActivity;
import com.alvovo.activity.IotSirenNormalActivity;
import com.alvovo.activity.RefreshActivity;
import com.alvovo.bean.IotDevice;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.MResource;
import com.ixroto.util.SPUtils;
import com.ixroto.util.anychatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IotJobsTest extends AppTestBase {
	/**
	 * Device id put into every opened screen's intent, and used as the target when reading sent
	 * buffers and delivering replies.
	 */
	static final int DEV = 5001;
	/**
	 * A shared instance from getInstance; its lists survive between tests, which is why
	 * resetDevice clears them.
	 */
	anychatUtil util = anychatUtil.getInstance();

	@Before
	public void resetDevice() {
		// The SDK is reset before util is initialised and registered through SetTransDataEvent, so
		// the registration is made on the freshly reset SDK.
		AnyChatCoreSDK.resetForTest();
		util.initSdk();
		AnyChatCoreSDK.getInstance(RuntimeEnvironment.getApplication()).SetTransDataEvent(util);
		util.iotDeviceLists.clear();
		util.alarmLists.clear();
		util.iotSirenLists.clear();
		util.sirenLists.clear();
	}

	/** The device answers a command the way it sends it: {"command":{"type":..,"state":"success",..}}. */
	static void device(String type, String fields) {
		// A non-empty fields string must start with a comma, since it follows the state entry
		// directly. For example, device("433StopAlarm", "") delivers
		// {"command":{"type":"433StopAlarm","state":"success"}}.
		AnyChatCoreSDK.deliverTransBuffer(DEV, "{\"command\":{\"type\":\"" + type + "\",\"state\":\"success\"" + fields + "}}");
		// Idling after delivery lets work posted by the reply run before the caller asserts.
		idle();
	}

	static String last() {
		List<String> sent = AnyChatCoreSDK.sentBuffers(DEV);
		// Returns an empty string when nothing was sent, so a contains(...) check fails as an
		// assertion rather than throwing.
		return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
	}

	static <T extends Activity> T open(Class<T> cls, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", DEV);
		// Extras are added after "id", so an extras bundle carrying its own "id" would replace
		// DEV.
		if (extras != null) intent.putExtras(extras);
		// setup() takes the activity from creation through resume, and the idle afterwards runs
		// posted work before the caller checks what was sent.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	static <V> V view(Activity a, String id) {
		// Resolves the id by resource name through MResource; the cast is unchecked, so a wrong
		// expected type fails only at the caller.
		return (V) a.findViewById(MResource.getIdByName("R.id." + id));
	}

	@Test
	public void deviceScreenLoadsChainAndOpensSiren() throws Exception {
		IotDeviceActivity a = open(IotDeviceActivity.class, null);
		// Opening the screen starts a chain in which each success reply is followed by the next
		// request, checked in turn below.
		assertTrue(last().contains("request433DeviceType"));
		device("433DeviceType", ",\"433type\":1");
		assertTrue(last().contains("request433AtHomeState"));
		device("433AtHomeState", ",\"atHomeState\":true");
		assertTrue(((Switch) view(a, "switch_athome_menu")).isChecked());
		assertTrue(last().contains("request433BindDeviceCount"));
		device("433BindDeviceCount", ",\"devicecount\":1");
		// With one bound device reported, the detail request asks for index "0".
		assertTrue(last().contains("\"deindex\":\"0\""));
		device("433Device", ",\"deviceMessage\":[{\"deviceID\":\"S1\",\"deviceName\":\"Siren\",\"deviceType\":7,\"isAtHomeMode\":true,\"isLinkSiren\":false}]");
		// The single device in the reply is expected to land in sirenLists.
		assertEquals(1, util.sirenLists.size());
		((android.view.View) view(a, "layout_siren")).performClick();
		// The click must start IotSirenActivity with the same "id" extra.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(IotSirenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DEV, next.getIntExtra("id", 0));
	}

	@Test
	public void deviceScreenStopsAlarm() {
		IotDeviceActivity a = open(IotDeviceActivity.class, null);
		((android.view.View) view(a, "btn_stop_alarm")).performClick();
		assertTrue(last().contains("request433StopAlarm"));
		device("433StopAlarm", "");
		assertEquals("Alarm stopped", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atHomeReadsAndChangesState() {
		IotAtHomeActivity a = open(IotAtHomeActivity.class, null);
		assertTrue(last().contains("request433AtHomeState"));
		device("433AtHomeState", ",\"atHomeState\":false");
		Switch sw = view(a, "switch_athome");
		assertTrue(!sw.isChecked());
		// The switch is pressed before the change, as a finger would do; the expected request
		// carries the new state as the string "true".
		sw.setPressed(true);
		sw.setChecked(true);
		assertTrue(last().contains("\"atHomeModeState\":\"true\""));
		device("433UpdateAtHomeState", "");
		// After the success reply, the at-home state is expected to be stored as true.
		assertTrue(SPUtils.getAtHomeState(a));
	}

	@Test
	public void atHomeFailedChangeRestoresSwitch() {
		IotAtHomeActivity a = open(IotAtHomeActivity.class, null);
		device("433AtHomeState", ",\"atHomeState\":false");
		Switch sw = view(a, "switch_athome");
		sw.setPressed(true);
		sw.setChecked(true);
		// The switch is released before the failure reply arrives, as at the end of a real tap;
		// the reply must then put it back to unchecked.
		sw.setPressed(false);
		AnyChatCoreSDK.deliverTransBuffer(DEV, "{\"command\":{\"type\":\"433UpdateAtHomeState\",\"state\":\"failure\"}}");
		idle();
		assertTrue(!sw.isChecked());
	}

	@Test
	public void bindListOpensAlarmRecords() {
		IotDevice d = new IotDevice();
		d.setDeviceID("D9");
		d.setDeviceName("Door sensor");
		d.setDeviceType(1);
		// The device is placed in iotDeviceLists before the screen opens, and is expected as the
		// list's only row.
		util.iotDeviceLists.add(d);
		IotBindActivity a = open(IotBindActivity.class, null);
		ListView list = view(a, "list_bind");
		// populateItems fills the ListView's children so getChildAt(0) has a row to click.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlarmRecordActivity.class.getName(), next.getComponent().getClassName());
		// The record screen must receive the tapped device's id under "deviceId".
		assertEquals("D9", next.getStringExtra("deviceId"));
	}

	@Test
	public void alarmRecordsListed() {
		Intent x = new Intent().putExtra("deviceId", "D9").putExtra("deviceName", "Door sensor");
		AlarmRecordActivity a = open(AlarmRecordActivity.class, x);
		// The records request must name the device given in the extras.
		assertTrue(last().contains("\"requestDeviceId\":\"D9\""));
		device("433AlarmRecord", ",\"alarmRecord\":[{\"alarmContent\":\"Open\",\"alarmTime\":\"2026-01-01 10:00\"}]");
		ListView list = view(a, "list_record");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void sirenSettingsShownAndAlarmStopped() {
		for (String id : new String[]{"S1", "S2"}) {
			IotDevice s = new IotDevice();
			s.setDeviceID(id);
			s.setDeviceName("Siren " + id);
			s.setDeviceType(7);
			// Both sirens are in sirenLists before opening, and the screen is expected to ask
			// first for S1, the first entry.
			util.sirenLists.add(s);
		}
		// a choice in the spinner as on a phone: Robolectric's own spinner shadow calls the listener a second time
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		IotSirenActivity a = open(IotSirenActivity.class, null);
		assertTrue(last().contains("\"sirenid\":\"S1\""));
		device("433SirenSetting", ",\"sirenID\":\"S1\",\"alarmMode\":1,\"alarmDuration\":3,\"alarmSoundGrade\":2,\"linkDeviceMessage\":[]");
		((Spinner) view(a, "spinner_siren")).setSelection(1);
		idle();
		// Exactly one request must follow the choice, making two in total since opening.
		assertEquals(2, AnyChatCoreSDK.sentBuffers(DEV).size());
		device("433SirenSetting", ",\"sirenID\":\"S2\",\"alarmMode\":1,\"alarmDuration\":3,\"alarmSoundGrade\":2,\"linkDeviceMessage\":[{\"deviceID\":\"D1\",\"deviceName\":\"Door\",\"deviceType\":1}]");
		assertEquals("S2", ((TextView) view(a, "tv_alarm_device_id")).getText().toString());
		// S2's single linked device fills the linked-device adapter.
		assertEquals(1, ((ListView) view(a, "grid_siren")).getAdapter().getCount());
		((android.view.View) view(a, "btn_stop_alarm_siren")).performClick();
		assertTrue(last().contains("request433StopAlarm"));
		// back to the first siren: the second one's linked device leaves the list at once
		((Spinner) view(a, "spinner_siren")).setSelection(0);
		// Idling lets the selection's work run before the child count is read.
		idle();
		assertEquals(0, ((ListView) view(a, "grid_siren")).getChildCount());
	}

	@Test
	public void normalSirenStopsAlarm() {
		IotSirenNormalActivity a = open(IotSirenNormalActivity.class, null);
		((android.view.View) view(a, "btn_stop_alarm_siren")).performClick();
		assertTrue(last().contains("request433StopAlarm"));
		device("433StopAlarm", "");
		assertEquals("Alarm stopped", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshScreenOpens() {
		RefreshActivity a = open(RefreshActivity.class, null);
		// The refresh screen must show its progress view right after opening.
		assertTrue(((android.view.View) view(a, "progress_refresh")).getVisibility() == android.view.View.VISIBLE);
	}
}
