/*
 * Robolectric tests that start at LoginZigActivity and follow its intent into MainZigActivity,
 * with the Serial gateway holding one lamp, one group and one scene. login() waits until the main
 * screen holds the scene's details, the group's details and three scenes. Each test then lays out
 * a page's or screen's RecyclerView at 480 by 800 pixels and finds a row by its title text, often
 * tapping it. It asserts the exact command string recorded in Serial.SENT, a device state, the
 * edit-mode flag or the next started activity. Static state in Serial, MainApplication.zigData and
 * MainZigActivity.editMode is reset before each test, and every opened activity is destroyed
 * afterwards.
 */
package com.eltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltezo.app.activity.LoginZigActivity;
import com.eltezo.app.activity.MainZigActivity;
import com.eltezo.app.activity.ZigAreaActivity;
import com.eltezo.app.activity.ZigSceneActivity;
import com.eltezo.app.fragment.AreaFragment;
import com.eltezo.app.fragment.DeviceFragment;
import com.eltezo.app.fragment.SceneFragment;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.testutil.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The ZigBee pages from the login on, with the scene and area details coming only from the gateway's answers. */
@RunWith(RobolectricTestRunner.class)
public class ZigFromStartTest extends AppTestBase {

	/**
	 * Lamp uid, which is also the member of the Hall group and the Evening scene.
	 */
	private static final int LIGHT = 4097;

	/**
	 * Controllers in opening order, kept so closeScreens can destroy each screen.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private GroupInfo hall;
	private SenceInfo evening;

	@Before
	public void gatewayWithLampGroupScene() {
		Serial.reset();
		// zigData is static and is checked for null before clearing, as no screen may have created
		// it yet.
		if (MainApplication.zigData != null) {
			MainApplication.zigData.clearData();
		}
		// editMode is a static flag; resetting it here and in closeScreens keeps one test's edit
		// mode from reaching another.
		MainZigActivity.editMode = false;
		Serial.addDevice(new DeviceInfo(LIGHT, (short) 0x0104, (short) 0x0102, "Lamp"));
		// The returned group and scene carry the ids the gateway gave them, which later build the
		// expected command strings and map keys.
		hall = Serial.addGatewayGroup("Hall", LIGHT);
		evening = Serial.addGatewayScene("Evening", LIGHT, 1);
	}

	@After
	public void closeScreens() {
		MainZigActivity.editMode = false;
		// Closing in reverse order destroys the most recently opened screen first, each through
		// pause, stop and destroy.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// The controller is recorded before idling, so closeScreens still finds the screen if a
		// later step fails.
		opened.add(c);
		idle();
		return c.get();
	}

	private static boolean sent(final String cmd) throws Exception {
		return waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches whole strings on a copy of Serial.SENT, so every argument must be exact,
				// for example setSence(id) with the scene's own id.
				return new ArrayList<>(Serial.SENT).contains(cmd);
			}
		});
	}

	/** The page's list laid out, its rows bound. */
	private static RecyclerView laidOut(View root, int rvId) {
		RecyclerView rv = root.findViewById(rvId);
		// An exact 480 by 800 measure and layout makes the RecyclerView create and bind the rows
		// that fit, which rowWithText then searches.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv;
	}

	private static View rowWithText(RecyclerView rv, int textId, String text) {
		// Only the current child views are searched, so a row beyond the 800 px height is reported
		// as missing.
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = rv.getChildAt(i).findViewById(textId);
			if (tv != null && text.equals(tv.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static View page(MainZigActivity main, Class<?> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the view of the first fragment of the given class that the main screen's
			// fragment manager holds.
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/** LoginZigActivity connects and opens MainZigActivity, which asks the gateway for everything. */
	private MainZigActivity login() throws Exception {
		// The gateway's address reaches the login screen through the "ip" extra.
		LoginZigActivity login = open(LoginZigActivity.class, new Intent().putExtra("ip", Serial.gatewayIp));
		login.findViewById(R.id.btn_connect_zig).performClick();
		Intent next = waitForStarted(login);
		assertEquals(MainZigActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is opened with the exact intent the login screen started, so its extras
		// carry over.
		MainZigActivity main = open(MainZigActivity.class, next);
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three conditions must hold: both detail maps filled from the gateway's
				// answers, and three entries in sceneInfoList.
				return MainApplication.zigData.sceneDetailsMap.get(evening.getSenceId()) != null
						&& MainApplication.zigData.areaDetailsMap.get(hall.getGroupId()) != null
						&& MainApplication.zigData.sceneInfoList.size() == 3;
			}
		}));
		// A last idle runs UI work posted by those answers before the pages are read.
		idle();
		return main;
	}

	@Test
	public void pagesListGatewayAndSceneTapRecalls() throws Exception {
		MainZigActivity main = login();
		rowWithText(laidOut(page(main, DeviceFragment.class), R.id.rv_zig_device), R.id.tv_zig_title_device, "Lamp");
		rowWithText(laidOut(page(main, AreaFragment.class), R.id.rv_zig_device), R.id.tv_zig_title_device, "Hall");
		RecyclerView scenes = laidOut(page(main, SceneFragment.class), R.id.rv_zig_device);
		// Tapping the Evening row must recall that scene by its id and set the lamp's state to 1.
		rowWithText(scenes, R.id.tv_zig_title_device, "Evening").performClick();
		assertTrue(sent("setSence(" + evening.getSenceId() + ")"));
		assertEquals(1, MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceState());
	}

	/** The "Menu" popup's entries show their words; its Edit entry switches the pages to edit mode. */
	@Test
	public void menuEntriesReadAndEditSwitchesMode() throws Exception {
		MainZigActivity main = login();
		main.findViewById(R.id.main_device_add).performClick();
		// The menu is read from the latest popup window recorded by the application's shadow.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int id : new int[]{R.id.tv_zig_edit, R.id.tv_zig_add_scene, R.id.tv_zig_add_area, R.id.tv_zig_device_net}) {
			assertTrue(((TextView) menu.findViewById(id)).getText().length() > 0);
		}
		// Tapping Edit must set the static editMode flag, after which the lamp row shows its edit
		// icon.
		menu.findViewById(R.id.tv_zig_edit).performClick();
		assertTrue(MainZigActivity.editMode);
		View lamp = rowWithText(laidOut(page(main, DeviceFragment.class), R.id.rv_zig_device), R.id.tv_zig_title_device, "Lamp");
		assertEquals(View.VISIBLE, lamp.findViewById(R.id.img_zig_edit).getVisibility());
	}

	@Test
	public void areaOpensWithItsMembers() throws Exception {
		MainZigActivity main = login();
		rowWithText(laidOut(page(main, AreaFragment.class), R.id.rv_zig_device), R.id.tv_zig_title_device, "Hall").performClick();
		// Tapping the Hall row must start ZigAreaActivity, which is then opened with that intent.
		Intent next = waitForStarted(main);
		assertEquals(ZigAreaActivity.class.getName(), next.getComponent().getClassName());
		ZigAreaActivity area = open(ZigAreaActivity.class, next);
		// The area screen's list is searched from the window's decor view, and the switch must
		// send the group state command for Hall.
		rowWithText(laidOut(area.getWindow().getDecorView(), R.id.rv_zig_area), R.id.tv_zig_area_title_device, "Lamp");
		area.findViewById(R.id.img_zig_area_switch).performClick();
		assertTrue(sent("setGroupState(" + hall.getGroupId() + ",1)"));
	}

	@Test
	public void sceneOpensInEditModeWithItsMembersTicked() throws Exception {
		MainZigActivity main = login();
		// The flag is set directly, without the menu, before the scene row is tapped.
		MainZigActivity.editMode = true;
		rowWithText(laidOut(page(main, SceneFragment.class), R.id.rv_zig_device), R.id.tv_zig_title_device, "Evening").performClick();
		Intent next = waitForStarted(main);
		assertEquals(ZigSceneActivity.class.getName(), next.getComponent().getClassName());
		ZigSceneActivity scene = open(ZigSceneActivity.class, next);
		View lamp = rowWithText(laidOut(scene.getWindow().getDecorView(), R.id.rv_zig_scene), R.id.tv_zig_title_device, "Lamp");
		// The lamp, a member of Evening, must show ticked on the scene screen.
		assertTrue(((CheckBox) lamp.findViewById(R.id.cb_zig_select)).isChecked());
	}
}
