/*
 * Robolectric tests that open each ZigBee screen on its own against the Serial gateway, which
 * starts every test holding one lamp. openMain opens MainZigActivity with the gateway's address
 * and waits until the lamp is known in MainApplication.zigData; screens opened afterwards read
 * that shared data. Helpers add further gateway state (evening creates a scene and fills its
 * details), lay out a RecyclerView to reach a row's holder, slide a SeekBar by touch, and tap or
 * read the bind rows of the scene switch screen. Tests assert exact command strings in
 * Serial.SENT, shown text, dialogs, toasts or started intents.
 */
package com.eltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltezo.app.activity.LightActivity;
import com.eltezo.app.activity.LightSceneActivity;
import com.eltezo.app.activity.LoginZigActivity;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.app.activity.SceneSwitchDeviceActivity;
import com.eltezo.app.activity.ZigAddActivity;
import com.eltezo.app.activity.ZigAreaActivity;
import com.eltezo.app.activity.ZigDeviceTaskActivity;
import com.eltezo.app.activity.ZigDeviceTaskAllDetailActivity;
import com.eltezo.app.activity.ZigSceneActivity;
import com.eltezo.app.activity.ZigSensorActivity;
import com.eltezo.app.activity.ZigSensorDoorActivity;
import com.eltezo.app.activity.ZigSensorHumiActivity;
import com.eltezo.app.activity.ZigTimerActivity;
import com.eltezo.app.activity.ZigTimerAllActivity;
import com.eltezo.app.activity.ZigTimerTaskActivity;
import com.eltezo.app.bean.AreaDetails;
import com.eltezo.app.bean.SceneDetails;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.testutil.AppTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ZigJobsTest extends AppTestBase {

	/**
	 * Lamp uid added in resetGateway and used in most expected commands.
	 */
	private static final int LIGHT = 4097;

	/**
	 * Every controller made through open, or added by hand, in opening order.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void resetGateway() {
		// Serial and zigData are static, so both are cleared before the lamp is added again.
		Serial.reset();
		if (MainApplication.zigData != null) {
			MainApplication.zigData.clearData();
		}
		Serial.addDevice(new DeviceInfo(LIGHT, (short) 0x0104, (short) 0x0102, "Lamp"));
	}

	/** Closes the screens a test opened, so none stays subscribed to EventBus for the next test. */
	@After
	public void closeScreens() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			// The newest screen closes first, each through pause, stop and destroy.
			opened.get(i).pause().stop().destroy();
		}
	}

	private static boolean sent(final String cmd) throws Exception {
		return waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Whole-string match on a copy of Serial.SENT, so each argument of the expected
				// command must be exact.
				return new ArrayList<>(Serial.SENT).contains(cmd);
			}
		});
	}

	/** Opens the ZigBee pages as deviceUserAdapter does and waits for the gateway's devices. */
	private MainZigActivity openMain() throws Exception {
		Intent intent = new Intent().putExtra("ip", Serial.gatewayIp);
		// Opened through open, so closeScreens destroys it too.
		MainZigActivity main = open(MainZigActivity.class, intent);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Callers read the lamp from zigData right after, so the assertion fails here if
				// it never arrives.
				return MainApplication.zigData.getDeviceInfo(LIGHT) != null;
			}
		}));
		return main;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		// The activity is taken from the controller first, and idle then runs work it posted while
		// starting.
		T a = c.get();
		idle();
		return a;
	}

	@Test
	public void loginZigConnectsAndOpensMain() throws Exception {
		LoginZigActivity login = open(LoginZigActivity.class, new Intent().putExtra("ip", Serial.gatewayIp));
		login.findViewById(R.id.btn_connect_zig).performClick();
		// Connecting must start MainZigActivity, send the connect command with the gateway's
		// address, and fill zigData with the lamp's name.
		Intent next = waitForStarted(login);
		assertEquals(MainZigActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Serial.SENT.contains("connectLANZllByIp(" + Serial.gatewayIp + ",ffffffff)"));
		assertEquals("Lamp", MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceName());
	}

	@Test
	public void loginZigDiscoversAfterAPartialCoverAndOpensNothingOnceLeft() throws Exception {
		// Built by hand rather than through open so the controller can be paused and resumed; it
		// is still added to opened for closing.
		ActivityController<LoginZigActivity> c = Robolectric.buildActivity(LoginZigActivity.class,
				new Intent().putExtra("ip", Serial.gatewayIp)).setup();
		opened.add(c);
		LoginZigActivity login = c.get();
		// a window partly covers the screen and goes away again
		c.pause().resume();
		// A "connectLan" string on the default EventBus must lead to an AlertDialog whose positive
		// button asks the gateway for its devices.
		EventBus.getDefault().post("connectLan");
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(sent("getDevices()"));
		// the user leaves before the main screen opens
		login.finish();
		// Runs the main looper's work due over the next 3.5 seconds; the finished login screen
		// must start no other screen during it.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void mainZigRecallsScene() throws Exception {
		openMain();
		// The details of scene 3, holding only the lamp, are placed before the scene event is
		// posted.
		MainApplication.zigData.sceneDetailsMap.put(3, new SceneDetails((short) 3, 1, new int[]{LIGHT},
				new byte[]{1}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]));
		// A SenceInfo posted on EventBus to the open main screen must send setSence(3) and turn
		// the lamp's state to 1.
		EventBus.getDefault().post(new SenceInfo("3", "Evening", null));
		assertTrue(sent("setSence(3)"));
		assertEquals(1, MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceState());
	}

	/** Creates the scene "Evening" holding the lamp on the gateway and fills its details as the gateway's answer would. */
	private SenceInfo evening() throws Exception {
		// addDeviceToSence on the shared Constant.mSerial creates the Evening scene with the lamp
		// as member.
		Constant.mSerial.addDeviceToSence("Evening", LIGHT, (short) 0x0102, (byte) 1, (byte) 0, (byte) 0, (byte) 0, 0, (byte) 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApplication.zigData.sceneInfoList.size() == 3;
			}
		}));
		// The new scene is taken as the third entry, index 2, once the list holds three.
		SenceInfo s = MainApplication.zigData.sceneInfoList.get(2);
		// The details map is filled here by hand, because the wait above covered only the scene
		// list.
		MainApplication.zigData.sceneDetailsMap.put(s.getSenceId(), new SceneDetails(s.getSenceId(), 1, new int[]{LIGHT},
				new byte[]{1}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]));
		return s;
	}

	private static RecyclerView.ViewHolder row(Activity a, int rvId, int pos) {
		RecyclerView rv = a.findViewById(rvId);
		// A forced 480 by 800 measure and layout binds the rows that fit;
		// findViewHolderForAdapterPosition returns null for a position that is not laid out.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.findViewHolderForAdapterPosition(pos);
	}

	@Test
	public void lightSwitchesAndRenames() throws Exception {
		openMain();
		DeviceInfo lamp = MainApplication.zigData.getDeviceInfo(LIGHT);
		// Hue 40, saturation 90 and level 120 are set on the lamp before the light screen opens,
		// and the bars must show them.
		Constant.mSerial.setDeviceHueSat(lamp, (byte) 40, (byte) 90);
		Constant.mSerial.setDeviceLevel(lamp, (byte) 120);
		LightActivity light = open(LightActivity.class, new Intent().putExtra("deviceUid", LIGHT).putExtra("type", 2));
		SeekBar sat = light.findViewById(R.id.sb_zig_sat);
		// Waits until saturation shows 90 before the other two bars are read directly.
		assertTrue(waitFor(() -> sat.getProgress() == 90));
		assertEquals(40, ((SeekBar) light.findViewById(R.id.sb_zig_color)).getProgress());
		assertEquals(120, ((SeekBar) light.findViewById(R.id.sb_zig_light)).getProgress());
		slide(light.findViewById(R.id.sb_zig_color), 0.5f);
		// Lifting at the middle of the colour bar must send hue 128 with saturation still 90.
		assertTrue(sent("setDeviceHueSat(" + LIGHT + ",128,90)"));
		slide(sat, 0.25f);
		// A quarter of the saturation bar must then send 64, while hue keeps the 128 just set.
		assertTrue(sent("setDeviceHueSat(" + LIGHT + ",128,64)"));
		light.findViewById(R.id.img_zig_light_switch).performClick();
		assertTrue(sent("setDeviceState(" + LIGHT + ",1)"));
		light.findViewById(R.id.img_zig_dname_head_edit).performClick();
		// The rename dialog is the latest one shown after tapping the edit icon.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tv_zig_edit_new_name)).setText("Desk");
		d.findViewById(R.id.btn_zig_resume).performClick();
		assertTrue(sent("ChangeDeviceName(" + LIGHT + ",Desk)"));
		// The header must show the new name at once, while zigData takes it later, hence the wait
		// below.
		assertEquals("Desk", ((TextView) light.findViewById(R.id.tv_zig_head_name)).getText().toString());
		assertTrue(waitFor(() -> "Desk".equals(MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceName())));
	}

	/** The user's finger lifted at this fraction of the bar. */
	private static void slide(SeekBar bar, float at) {
		// The bar is laid out with a 1000 px track between its paddings, so the touch x is
		// paddingLeft + 1000 * at; with paddingLeft 16 and at 0.25 this gives 266. A y of 20 is
		// the middle of the 40 px height.
		bar.layout(0, 0, 1000 + bar.getPaddingLeft() + bar.getPaddingRight(), 40);
		float x = bar.getPaddingLeft() + 1000 * at;
		// A down and an up at the same point, with no move in between, make a tap at that spot.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
	}

	@Test
	public void addAreaWithTickedLamp() throws Exception {
		openMain();
		ZigAddActivity add = open(ZigAddActivity.class, new Intent().putExtra("type", ZigAddActivity.AREA));
		// The first row's checkbox ticks the lamp before the name is entered and saved.
		row(add, R.id.rv_zig_add, 0).itemView.findViewById(R.id.cb_zig_area_select).performClick();
		((EditText) add.findViewById(R.id.tv_zig_add_name)).setText("Hall");
		add.findViewById(R.id.btn_smart).performClick();
		// Saving must create the Hall group, add the lamp to group 1 and finish the screen.
		assertTrue(sent("addGroup(Hall)"));
		assertTrue(sent("addDeviceToGroup(" + LIGHT + ",1)"));
		assertTrue(add.isFinishing());
	}

	@Test
	public void areaSwitchesGroup() throws Exception {
		openMain();
		// The group is created through the gateway, and its id is read from zigData once the list
		// is filled.
		Constant.mSerial.addGroup("Hall");
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MainApplication.zigData.groupInfoList.isEmpty();
			}
		}));
		GroupInfo g = MainApplication.zigData.groupInfoList.get(0);
		// Area details holding the lamp are filled by hand before the area screen opens with that
		// group id.
		MainApplication.zigData.areaDetailsMap.put(g.getGroupId(), new AreaDetails(g.getGroupId(), new int[]{LIGHT}));
		ZigAreaActivity area = open(ZigAreaActivity.class, new Intent().putExtra("groupId", g.getGroupId()));
		area.findViewById(R.id.img_zig_area_switch).performClick();
		assertTrue(sent("setGroupState(" + g.getGroupId() + ",1)"));
	}

	@Test
	public void sceneEditRemovesMember() throws Exception {
		openMain();
		SenceInfo s = evening();
		ZigSceneActivity scene = open(ZigSceneActivity.class, new Intent().putExtra("sceneId", s.getSenceId()));
		// Unticking the lamp, the only member, and saving must remove it from Evening and then ask
		// again for the scene's details.
		row(scene, R.id.rv_zig_scene, 0).itemView.findViewById(R.id.cb_zig_select).performClick();
		scene.findViewById(R.id.btn_smart).performClick();
		assertTrue(sent("deleteSenceMember(Evening," + LIGHT + ")"));
		assertTrue(sent("getSenceDetails(" + s.getSenceId() + ",Evening)"));
	}

	@Test
	public void lightSceneSavesState() throws Exception {
		openMain();
		SenceInfo s = evening();
		// Opened for the lamp inside Evening; saving must send addDeviceToSence with exactly the
		// arguments below.
		LightSceneActivity ls = open(LightSceneActivity.class, new Intent().putExtra("sceneId", s.getSenceId())
				.putExtra("sceneName", "Evening").putExtra("deviceUid", LIGHT));
		ls.findViewById(R.id.btn_smart).performClick();
		assertTrue(sent("addDeviceToSence(Evening," + LIGHT + ",258,0,0,0,0,0,0)"));
	}

	@Test
	public void timerAddsAndSwipeDeletes() throws Exception {
		openMain();
		DeviceInfo d = MainApplication.zigData.getDeviceInfo(LIGHT);
		ZigTimerActivity timer = open(ZigTimerActivity.class, new Intent().putExtra("type", "device").putExtra("device", d));
		// The timer screen must ask for the gateway's timers when it opens.
		assertTrue(sent("getTimers()"));
		timer.findViewById(R.id.btn_zig_timer_save).performClick();
		// Saving with the screen's defaults must add a timer for the lamp with these exact
		// arguments.
		assertTrue(sent("addDeviceTimer(" + LIGHT + ",1,12,25,0,1,1,0)"));
		ZigTimerAllActivity all = open(ZigTimerAllActivity.class, new Intent());
		RecyclerView.ViewHolder h = row(all, R.id.rv_zig_timer_all, 0);
		((BaseItemDraggableAdapter) ((RecyclerView) all.findViewById(R.id.rv_zig_timer_all)).getAdapter()).onItemSwiped(h);
		assertTrue(sent("deleteTimer(1)"));
	}

	@Test
	public void sceneTimerTaskSaved() throws Exception {
		openMain();
		SenceInfo s = evening();
		ZigTimerTaskActivity task = open(ZigTimerTaskActivity.class, new Intent().putExtra("scene", s));
		// The task screen must ask for the gateway's tasks when it opens.
		assertTrue(sent("getTasks()"));
		((EditText) task.findViewById(R.id.tv_zig_timer_task_name)).setText("Wake");
		task.findViewById(R.id.btn_zig_timer_task_save).performClick();
		assertTrue(sent("addTimerTask(Wake,1,12,25," + s.getSenceId() + ")"));
		// A second task screen for the same scene must list the saved task as its single item.
		ZigTimerTaskActivity again = open(ZigTimerTaskActivity.class, new Intent().putExtra("scene", s));
		assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_zig_timer_task)).getAdapter().getItemCount());
	}

	@Test
	public void sensorTaskAndDetails() throws Exception {
		DeviceInfo door = new DeviceInfo(8193, (short) 0x0104, (short) 0x0402, "Door");
		// The door sensor's zone type is set before it is added to the gateway.
		door.setZoneType((short) 0x0015);
		Serial.addDevice(door);
		openMain();
		SenceInfo s = evening();
		ZigSensorActivity sensor = open(ZigSensorActivity.class, new Intent().putExtra("deviceUid", 8193));
		sensor.findViewById(R.id.device_sensor_alarm_task).performClick();
		// Tapping the alarm-task entry must start a device task screen, which is opened with that
		// intent.
		Intent next = waitForStarted(sensor);
		ZigDeviceTaskActivity task = open(ZigDeviceTaskActivity.class, next);
		((EditText) task.findViewById(R.id.tv_zig_device_task_name)).setText("Night");
		row(task, R.id.rv_zig_device_task, 0).itemView.findViewById(R.id.btn_zig_devcie_task_add).performClick();
		// The task name sent joins the entered name, the scene name and the sensor's uid with
		// "_sr_": Night, Evening and 8193.
		assertTrue(sent("addDeviceTask(Night_sr_Evening_sr_8193,8193,2,1," + s.getSenceId() + ",1)"));
		ZigDeviceTaskAllDetailActivity all = open(ZigDeviceTaskAllDetailActivity.class, new Intent());
		// The detail screen must ask for that task's info by its full name.
		assertTrue(sent("getTaskInfo(Night_sr_Evening_sr_8193)"));
		// Idling lets the answer fill the list before row 0 is read.
		idle();
		RecyclerView.ViewHolder h = row(all, R.id.rv_zig_device_task_detail, 0);
		assertEquals("Door", ((TextView) h.itemView.findViewById(R.id.tv_zig_device_task_detail_name_d)).getText().toString());
		((BaseItemDraggableAdapter) ((RecyclerView) all.findViewById(R.id.rv_zig_device_task_detail)).getAdapter()).onItemSwiped(h);
		assertTrue(sent("deleteTask(Night_sr_Evening_sr_8193)"));
	}

	@Test
	public void sensorReportsReachOpenScreens() throws Exception {
		DeviceInfo pir = new DeviceInfo(8195, (short) 0x0104, (short) 0x0402, "Hall");
		// The two sensors are added with different zone types before the main screen opens.
		pir.setZoneType((short) 0x000D);
		Serial.addDevice(pir);
		DeviceInfo door = new DeviceInfo(8193, (short) 0x0104, (short) 0x0402, "Door");
		door.setZoneType((short) 0x0015);
		Serial.addDevice(door);
		openMain();
		ZigSensorActivity s = open(ZigSensorActivity.class, new Intent().putExtra("deviceUid", 8195));
		// A report of 1 from the presence sensor must show the someone-present text on its open
		// screen.
		Serial.sensorReport(8195, 1);
		idle();
		assertEquals(s.getString(R.string.zig_sensor_have_person), ((TextView) s.findViewById(R.id.device_sensor_state)).getText().toString());
		ZigSensorDoorActivity d = open(ZigSensorDoorActivity.class, new Intent());
		// Data 1 and then 0 must turn the first door row's text to open and then to closed, each
		// checked after an idle.
		for (int data = 1; data >= 0; data--) {
			Serial.sensorReport(8193, data);
			idle();
			TextView state = row(d, R.id.rv_zig_sensor_door_state, 0).itemView.findViewById(R.id.tv_door_state);
			assertEquals(d.getString(data == 1 ? R.string.zig_sensor_door_open : R.string.zig_sensor_door_close), state.getText().toString());
		}
	}

	@Test
	public void humiShowsReadingsAndDoorListed() throws Exception {
		DeviceInfo humi = new DeviceInfo(8194, (short) 0x0104, (short) 0x0302, "Humi");
		// Sensor data is given as a raw int before the device is added, and the screen is expected
		// to show readings ending in 60% and 26℃.
		humi.setSensordata(0x17700A28);
		Serial.addDevice(humi);
		DeviceInfo door = new DeviceInfo(8193, (short) 0x0104, (short) 0x0402, "Door");
		door.setZoneType((short) 0x0015);
		Serial.addDevice(door);
		openMain();
		ZigSensorHumiActivity h = open(ZigSensorHumiActivity.class, new Intent().putExtra("deviceUid", 8194));
		assertTrue(((TextView) h.findViewById(R.id.device_sensor_humi)).getText().toString().endsWith("60%"));
		assertTrue(((TextView) h.findViewById(R.id.device_sensor_humi_temperature)).getText().toString().endsWith("26℃"));
		MainApplication.zigData.getDeviceInfo(8194).setSensordata(0x0FA00A28); // 40%: seven hex digits
		// A second screen opened after the change must show 40%.
		h = open(ZigSensorHumiActivity.class, new Intent().putExtra("deviceUid", 8194));
		assertTrue(((TextView) h.findViewById(R.id.device_sensor_humi)).getText().toString().endsWith("40%"));
		h.findViewById(R.id.btn_zig_humi_task).performClick();
		// The humidity task button must start a screen carrying the sensor's name.
		assertEquals("Humi", waitForStarted(h).getStringExtra("sensorName"));
		ZigSensorDoorActivity d = open(ZigSensorDoorActivity.class, new Intent());
		// The door sensor must be listed by name in the door screen's first row.
		assertEquals("Door", ((TextView) row(d, R.id.rv_zig_sensor_door_state, 0).itemView.findViewById(R.id.tv_door_name)).getText().toString());
	}

	@Test
	public void sceneSwitchBindsScene() throws Exception {
		DeviceInfo sw = new DeviceInfo(12289, (short) 0x0104, (short) 0x0004, "Switch");
		Serial.addDevice(sw);
		// Three more lamps, uids LIGHT + 1 to LIGHT + 3, make four bindable lamps in all.
		for (int uId = LIGHT + 1; uId <= LIGHT + 3; uId++) {
			Serial.addDevice(new DeviceInfo(uId, (short) 0x0104, (short) 0x0102, "Lamp" + uId));
		}
		openMain();
		SenceInfo s = evening();
		SceneSwitchDeviceActivity a = open(SceneSwitchDeviceActivity.class, new Intent().putExtra("deviceInfo", sw));
		// When binding a scene, tapping the first row must send ModifySceneSwitchZCL with
		// Evening's id, after which that row reads bound.
		a.findViewById(R.id.btn_zig_bind_scene).performClick();
		tapBind(a, 0);
		assertTrue(sent("ModifySceneSwitchZCL(12289,4," + s.getSenceId() + ")"));
		assertTrue(waitFor(() -> bound(a, 0)));
		// When binding devices, the first tap asks for confirmation in an AlertDialog, and its
		// positive button is pressed.
		a.findViewById(R.id.btn_zig_bind_device).performClick();
		tapBind(a, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> bound(a, 0)));
		tapBind(a, 1);
		assertTrue(waitFor(() -> bound(a, 1)));
		tapBind(a, 2);
		assertTrue(waitFor(() -> bound(a, 2)));
		// With rows 0 to 2 bound, a tap on the fourth lamp must be refused with the max-bound
		// toast.
		tapBind(a, 3);
		assertEquals(a.getString(R.string.zig_bind_has_max), ShadowToast.getTextOfLatestToast());
		// Tapping row 0 again unbinds the original lamp, while row 1 stays bound.
		tapBind(a, 0);
		assertTrue(sent("unBindDevice(12289," + LIGHT + ")"));
		assertTrue(waitFor(() -> !bound(a, 0) && bound(a, 1)));
		// The refused fourth lamp must never have been sent to the gateway for binding.
		assertFalse(new ArrayList<>(Serial.SENT).contains("bindDevices(12289," + (LIGHT + 3) + ")"));
	}

	private static void tapBind(Activity a, int pos) {
		// Lays out the list and taps the bind control of the row at pos.
		row(a, R.id.rv_bind_d_s, pos).itemView.findViewById(R.id.zig_bind_or_not).performClick();
	}

	/** The row's state reads bound, once the gateway's answer has closed the wait dialog. */
	private static boolean bound(Activity a, int pos) {
		// Both checks must hold, with the latest dialog closed and the state text equal to the
		// bound string; a dialog must have been shown before this is called.
		TextView state = row(a, R.id.rv_bind_d_s, pos).itemView.findViewById(R.id.zig_bind_state);
		return !ShadowDialog.getLatestDialog().isShowing() && a.getString(R.string.zig_bind_has).equals(state.getText().toString());
	}
}
