/*
 * Tests the smart-home screens against one box, AnyChat id 3001, whose replies arrive as buffers
 * through the scripted SDK. Requests go out through the anychatUtil singleton, whose device, scene
 * and area lists are the state the screens share. freshSdk resets the SDK, the singleton and two
 * static uid lists before each test, and stopTimer cancels the singleton's timer after it. A test
 * usually fills the lists as the main screen would (loadLight, loadScenes), opens a screen, checks
 * the JSON it sent with lastSent, answers with box, then checks the view or the lists.
 */
package com.ixroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.handmark.pulltorefresh.PullToRefreshGridView;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.anychatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The smart-home screens talking to a box over AnyChat. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeJobsTest extends AppTestBase {

	/**
	 * The box's AnyChat id; every request and reply in these tests goes to it or comes from it.
	 */
	private static final int BOX = 3001;
	/**
	 * A successful device reply holding one device: uid u1, named Lamp, device id 256, zone type
	 * 0, state 0. Tests copy it with replace to make the sensor and IR-transmitter cases.
	 */
	private static final String LIGHT = "{\"command\":{\"type\":\"device\",\"state\":\"success\",\"dvindex\":\"1\",\"deviceMessage\":[{\"deviceUid\":\"u1\",\"deviceName\":\"Lamp\",\"profiledId\":\"260\",\"deviceId\":\"256\",\"zoneType\":\"0\",\"deviceState\":\"0\"}]}}";
	/**
	 * Discards the outcome; used where only the reply's effect on the singleton's lists matters.
	 */
	private static final anychatUtil.AnychatCallback IGNORE = new anychatUtil.AnychatCallback() {
		public void onSuccess(String r) {
		}

		public void OnFail(String r) {
		}
	};

	@Before
	public void freshSdk() throws Exception {
		AnyChatCoreSDK.resetForTest();
		// the app keeps one anychatUtil; hand it the fresh SDK as the app's first initSdk would
		Field f = anychatUtil.class.getDeclaredField("anyChatCoreSDK");
		f.setAccessible(true);
		f.set(anychatUtil.getInstance(), null);
		anychatUtil.getInstance().initSdk();
		// Drops data an earlier test left in the singleton, which outlives each test.
		anychatUtil.getInstance().clearData();
		// The scene and area screens fill these static lists, so they are nulled to keep them from
		// carrying over.
		SmartSceneActivity.sceneDeviceAllUid = null;
		SmartArea3DActivity.areaDeviceAllUid = null;
	}

	@After
	public void stopTimer() {
		// Cancels and clears the singleton's static timeout timer so it cannot fire during a later
		// test.
		if (anychatUtil.overTimeTimer != null) {
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer = null;
		}
	}

	/**
	 * Returns the last buffer sent to the box, or "" if none was sent.
	 */
	private static String lastSent() {
		List<String> l = AnyChatCoreSDK.sentBuffers(BOX);
		return l.isEmpty() ? "" : l.get(l.size() - 1);
	}

	private static void box(String json) {
		// Idles after delivering, so the handler parsing the reply has run before the test looks.
		AnyChatCoreSDK.deliverTransBuffer(BOX, json);
		idle();
	}

	/** The box's device list, as the main screen's load leaves it. */
	private static void loadLight() {
		// Sends an empty request first so the LIGHT reply arrives as its answer and fills
		// deviceList.
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		box(LIGHT);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Points the intent at cls and runs full setup, so the screen's first request is out on
		// return. It also works on an intent another screen started.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	@Test
	public void mainLoadsDevicesScenesAreasThenOpensDeviceTypes() throws Exception {
		SmartHomeMainActivity a = open(SmartHomeMainActivity.class, new Intent().putExtra("id", BOX));
		// The main screen's load is a chain: requestRefresh, then a device request per index (here
		// index 1 for a count of 1), then requestScene, then requestArea. Each request goes out
		// only after the box answers the one before.
		assertEquals("{\"command\":{\"type\":\"requestRefresh\"}}", lastSent());
		box("{\"command\":{\"type\":\"refresh\",\"state\":\"success\",\"devicecount\":\"1\"}}");
		assertTrue(lastSent().contains("\"dvindex\":\"1\""));
		box(LIGHT);
		assertTrue(lastSent().contains("requestScene"));
		box("{\"command\":{\"type\":\"scene\",\"state\":\"success\",\"scenes\":[{\"sceneName\":\"Home\",\"sceneId\":\"1\"}]}}");
		assertTrue(lastSent().contains("requestArea"));
		box("{\"command\":{\"type\":\"area\",\"state\":\"success\",\"areas\":[{\"areaName\":\"Hall\",\"areaId\":\"2\"}]}}");
		assertEquals(1, anychatUtil.getInstance().deviceList.size());
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.main_gridview)).getRefreshableView();
		// After the chain, one device sits in the singleton, and the grid holds three items.
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the first item opens the device-type screen with the box id passed on as "id".
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SmartDeviceTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(BOX, next.getIntExtra("id", 0));
	}

	@Test
	public void mainShowsNoDeviceWhenBoxHasNone() throws Exception {
		SmartHomeMainActivity a = open(SmartHomeMainActivity.class, new Intent().putExtra("id", BOX));
		// A devicecount of 0 ends the chain and shows the no-device text instead.
		box("{\"command\":{\"type\":\"refresh\",\"state\":\"success\",\"devicecount\":\"0\"}}");
		assertEquals(a.getString(R.string.smart_link_no_device),
				((TextView) a.findViewById(R.id.main_no_device)).getText().toString());
	}

	@Test
	public void deviceTypeListOpensLights() throws Exception {
		SmartDeviceTypeActivity a = open(SmartDeviceTypeActivity.class, new Intent().putExtra("id", BOX));
		ListView list = (ListView) a.findViewById(R.id.smart_device_list);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SmartDeviceActivity.class.getName(), next.getComponent().getClassName());
		// The type travels as its Chinese label, the same string SmartDeviceActivity is opened
		// with below.
		assertEquals("灯", next.getStringExtra("type"));
		assertEquals("device", next.getStringExtra("flag"));
	}

	@Test
	public void deviceSwitchSendsAlterDevice() throws Exception {
		// This screen lists from deviceList without asking the box, so the light must be loaded
		// before it opens.
		loadLight();
		SmartDeviceActivity a = open(SmartDeviceActivity.class,
				new Intent().putExtra("flag", "device").putExtra("id", BOX).putExtra("type", "灯"));
		ListView list = (ListView) a.findViewById(R.id.smart_device_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.smart_device_simple_open).performClick();
		// Switching on sends requestAlterDevice for u1 with modifyState 1; the box's success reply
		// then stores "1" as the device's state.
		assertEquals("{\"command\":{\"type\":\"requestAlterDevice\",\"modifyDevice\":[{\"modifyUid\":\"u1\",\"modifyState\":\"1\"}]}}", lastSent());
		box("{\"command\":{\"type\":\"alterDevice\",\"state\":\"success\"}}");
		assertEquals("1", anychatUtil.getInstance().deviceList.get(0).getDeviceSate());
	}

	@Test
	public void sceneImagePickIsStored() throws Exception {
		// The scene id is the key in the sceneId preferences, so each scene keeps its own picture.
		// Picking position 2 of the 15 images and confirming returns result 100 with that
		// position.
		SmartSceneImage a = open(SmartSceneImage.class, new Intent().putExtra("sceneId", "7").putExtra("flag", "scene"));
		GridView grid = (GridView) a.findViewById(R.id.image_gridview);
		assertEquals(15, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("position", -1));
		assertTrue(a.getSharedPreferences("sceneId", 0).getInt("7", 0) != 0);
	}

	@Test
	public void irDvdKeySendsItsCode() throws Exception {
		SmartIrControlActivity a = open(SmartIrControlActivity.class, new Intent().putExtra("id", BOX)
				.putExtra("index", "5").putExtra("name", "DVD").putExtra("type", "1"));
		// Opening the screen asks the box about IR index 5; after the irDevice reply, the DVD key
		// view sends requestIrDeviceCode with key 1.
		assertEquals("{\"command\":{\"type\":\"requestIrDevice\",\"irIndexValue\":\"5\"}}", lastSent());
		box("{\"command\":{\"type\":\"irDevice\",\"state\":\"success\"}}");
		a.findViewById(R.id.text_fragment_step_know_dvd_oc).performClick();
		assertEquals("{\"command\":{\"type\":\"requestIrDeviceCode\",\"irDeviceKey\":\"1\"}}", lastSent());
		// the undefined type 5 has no remote layout: its screen closes
		assertTrue(open(SmartIrControlActivity.class, new Intent().putExtra("id", BOX)
				.putExtra("index", "6").putExtra("name", "Other").putExtra("type", "5")).isFinishing());
	}

	@Test
	public void sensorListOpensAlarmsOfDoorSensor() throws Exception {
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		// Rewrites the light as a door sensor: name Door, device id 1026, zone type 21.
		box(LIGHT.replace("Lamp", "Door").replace("\"256\"", "\"1026\"").replace("\"zoneType\":\"0\"", "\"zoneType\":\"21\""));
		SmartSensorActivity a = open(SmartSensorActivity.class,
				new Intent().putExtra("flag", "device").putExtra("id", BOX).putExtra("type", "传感器"));
		ListView list = (ListView) a.findViewById(R.id.smart_device_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row's item view opens the alarm screen, passing uid and zone type as strings.
		list.getAdapter().getView(0, null, list).findViewById(R.id.smart_sensor_item).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SmartSensorAlarmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u1", next.getStringExtra("uid"));
		assertEquals("21", next.getStringExtra("zoneType"));
	}

	@Test
	public void sensorAlarmShowsRecords() throws Exception {
		SmartSensorAlarmActivity a = open(SmartSensorAlarmActivity.class, new Intent().putExtra("id", BOX)
				.putExtra("name", "Door").putExtra("uid", "u1").putExtra("zoneType", "21"));
		// The alarm screen asks for u1's records on open. A record with alarmState 1 on zone type
		// 21 shows as the door-open text, with alarmRecord as its time.
		assertEquals("{\"command\":{\"type\":\"alarm\",\"requestDeviceUid\":\"u1\"}}", lastSent());
		box("{\"command\":{\"type\":\"alarm\",\"state\":\"success\",\"sensor\":\"alarmsensor\",\"alarms\":[{\"alarmRecord\":\"10:05\",\"alarmState\":\"1\"}]}}");
		ListView list = (ListView) a.findViewById(R.id.smart_device_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("10:05", ((TextView) row.findViewById(R.id.smart_alarm_item_time)).getText().toString());
		assertEquals(a.getString(R.string.zig_sensor_door_open),
				((TextView) row.findViewById(R.id.smart_alarm_item_content)).getText().toString());
	}

	@Test
	public void irTransmitterListAndIrDevicesOpenControl() throws Exception {
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		// With device id 353, the light shows in the IR transmitter list.
		box(LIGHT.replace("\"256\"", "\"353\""));
		SmartIrActivity ir = open(SmartIrActivity.class, new Intent().putExtra("id", BOX));
		ListView list = (ListView) ir.findViewById(R.id.smart_device_list);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(ir).getNextStartedActivity();
		assertEquals("u1", next.getStringExtra("irTranspDeviceUid"));
		// Reuses the list's intent unchanged, so the uid extra is exactly what the list passed.
		SmartIrDeviceActivity a = open(SmartIrDeviceActivity.class, next);
		assertEquals("{\"command\":{\"type\":\"requestIrTranspDevice\",\"irTransDeviceUid\":\"u1\"}}", lastSent());
		// The transmitter's IR devices are asked for by uid; tapping one opens control with its
		// index and type, here 9 and 6.
		box("{\"command\":{\"type\":\"irTranspDevice\",\"state\":\"success\",\"irDevice\":[{\"irDeviceName\":\"TV\",\"irDeviceType\":\"6\",\"irDeviceIndex\":\"9\"}]}}");
		ListView irList = (ListView) a.findViewById(R.id.smart_device_ir_list);
		irList.performItemClick(null, 0, 0);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SmartIrControlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("index"));
		assertEquals("6", next.getStringExtra("type"));
	}

	/** First list with a switch in the activity's pages. */
	private static ListView pageList(Activity a) {
		// Looks the view up by id only and casts it, so it returns whichever view with that id
		// findViewById reaches first.
		View v = a.findViewById(R.id.smart_fragment_list);
		return (ListView) v;
	}

	/** The box's devices and its scenes "Home", "All on" and "All off", as the main screen's load leaves them. */
	private static void loadScenes() {
		// Loads the light, then a scene reply with three scenes: Home with id 5, and two with ids
		// -1 and -2.
		loadLight();
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		box("{\"command\":{\"type\":\"scene\",\"state\":\"success\",\"scenes\":[{\"sceneName\":\"Home\",\"sceneId\":\"5\"},"
				+ "{\"sceneName\":\"All on\",\"sceneId\":\"-1\"},{\"sceneName\":\"All off\",\"sceneId\":\"-2\"}]}}");
	}

	@Test
	public void sceneAppliedSetsItsDeviceStates() throws Exception {
		loadScenes();
		SmartSceneActivity a = open(SmartSceneActivity.class, new Intent().putExtra("id", BOX));
		// The scene screen first asks for the devices of Home, scene 5, the first scene in the
		// list.
		assertEquals("{\"command\":{\"type\":\"requestSceneDevice\",\"sceneId\":\"5\"}}", lastSent());
		box("{\"command\":{\"type\":\"sceneDevice\",\"state\":\"success\",\"sceneAllUid\":[{\"sceneUid\":\"u1\",\"deviceState\":\"1\"}]}}");
		// The reply lists u1 at state 1; the page row resolves u1 to Lamp through deviceList.
		assertEquals("Lamp", ((TextView) pageList(a).getAdapter().getView(0, null, pageList(a))
				.findViewById(R.id.smart_scene_device_item_name)).getText().toString());
		a.findViewById(R.id.btn_smart).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Applying the scene after the dialog sends requestAlterScene with Home's id and name. The
		// success reply then copies the scene's state 1 onto the device.
		assertEquals("{\"command\":{\"type\":\"requestAlterScene\",\"modifyScene\":[{\"modifyId\":\"5\",\"modifyName\":\"Home\"}]}}", lastSent());
		box("{\"command\":{\"type\":\"alterScene\",\"state\":\"success\"}}");
		assertEquals("1", anychatUtil.getInstance().deviceList.get(0).getDeviceSate());
	}

	@Test
	public void scenePictureChosenShowsOnReturn() throws Exception {
		loadScenes();
		// Keeps the controller, not just the activity, so the test can step through pause, stop,
		// restart and resume.
		org.robolectric.android.controller.ActivityController<SmartSceneActivity> c =
				Robolectric.buildActivity(SmartSceneActivity.class, new Intent().putExtra("id", BOX)).setup();
		box("{\"command\":{\"type\":\"sceneDevice\",\"state\":\"success\",\"sceneAllUid\":[{\"sceneUid\":\"u1\",\"deviceState\":\"1\"}]}}");
		com.smarthome.view.Image3DSwitchView pics = (com.smarthome.view.Image3DSwitchView) c.get().findViewById(R.id.image_switch_view);
		View before = pics.getChildAt(0);
		// Reads the switch view's private long-click listener and calls it, as a long press on the
		// current picture would.
		Field f = com.smarthome.view.Image3DSwitchView.class.getDeclaredField("onCurrentImageLongClick");
		f.setAccessible(true);
		((com.smarthome.view.Image3DSwitchView.OnCurrentImageLongClick) f.get(pics)).longClick(before);
		Intent picker = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// the picker covers the screen; picking returns through onRestart, the result, then onResume
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(picker, 100, new Intent().putExtra("position", 2));
		c.resume();
		// A different first child after resume shows the picked picture was rebuilt into the view.
		assertTrue(pics.getChildAt(0) != before);
	}

	@Test
	public void areaPageSwitchesItsDevice() throws Exception {
		loadLight();
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		box("{\"command\":{\"type\":\"area\",\"state\":\"success\",\"areas\":[{\"areaName\":\"Hall\",\"areaId\":\"2\"}]}}");
		SmartArea3DActivity a = open(SmartArea3DActivity.class, new Intent().putExtra("id", BOX));
		// The area page asks for area 2's devices; once u1 is listed, the switch in its row sends
		// modifyState 1 for u1.
		assertEquals("{\"command\":{\"type\":\"requestAreaDevice\",\"areaId\":\"2\"}}", lastSent());
		box("{\"command\":{\"type\":\"areaDevice\",\"state\":\"success\",\"areaAllUid\":[{\"areaUid\":\"u1\"}]}}");
		ListView list = pageList(a);
		list.getAdapter().getView(0, null, list).findViewById(R.id.smart_device_simple_open).performClick();
		assertTrue(lastSent().contains("\"modifyUid\":\"u1\",\"modifyState\":\"1\""));
	}

	@Test
	public void areaListOpensAreaDevicesThatSwitch() throws Exception {
		loadLight();
		anychatUtil.getInstance().sendRequest(BOX, "{}".getBytes(), IGNORE);
		box("{\"command\":{\"type\":\"area\",\"state\":\"success\",\"areas\":[{\"areaName\":\"Hall\",\"areaId\":\"2\"}]}}");
		SmartAreaActivity areas = open(SmartAreaActivity.class, new Intent().putExtra("id", BOX));
		((ListView) areas.findViewById(R.id.smart_device_list)).performItemClick(null, 0, 0);
		Intent next = shadowOf(areas).getNextStartedActivity();
		// The area list passes the area id in the "type" extra.
		assertEquals("2", next.getStringExtra("type"));
		SmartAreaDeviceActivity a = open(SmartAreaDeviceActivity.class, next);
		// The area device screen titles itself with the area's name, asks for its devices, and
		// switches u1 the same way the area page does.
		assertEquals("Hall", ((TextView) a.findViewById(R.id.smart_title)).getText().toString());
		assertEquals("{\"command\":{\"type\":\"requestAreaDevice\",\"areaId\":\"2\"}}", lastSent());
		box("{\"command\":{\"type\":\"areaDevice\",\"state\":\"success\",\"areaAllUid\":[{\"areaUid\":\"u1\"}]}}");
		ListView list = (ListView) a.findViewById(R.id.smart_device_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.smart_device_simple_open).performClick();
		assertTrue(lastSent().contains("\"modifyUid\":\"u1\",\"modifyState\":\"1\""));
	}
}
