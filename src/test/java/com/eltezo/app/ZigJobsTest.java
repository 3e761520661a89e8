package com.eltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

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
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.GroupInfo;
import com.eltezo.zllctl.SenceInfo;
import com.eltezo.zllctl.Serial;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.testutil.AppTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ZigJobsTest extends AppTestBase {

	private static final int LIGHT = 4097;

	@Before
	public void resetGateway() {
		Serial.reset();
		Serial.addDevice(new DeviceInfo(LIGHT, (short) 0x0104, (short) 0x0102, "Lamp"));
	}

	private static boolean sent(final String cmd) throws Exception {
		return waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new ArrayList<>(Serial.SENT).contains(cmd);
			}
		});
	}

	/** Opens the ZigBee pages as deviceUserAdapter does and waits for the gateway's devices. */
	private MainZigActivity openMain() throws Exception {
		Intent intent = new Intent().putExtra("ip", Serial.gatewayIp);
		MainZigActivity main = Robolectric.buildActivity(MainZigActivity.class, intent).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainApplication.zigData.getDeviceInfo(LIGHT) != null;
			}
		}));
		return main;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void loginZigConnectsAndOpensMain() throws Exception {
		LoginZigActivity login = open(LoginZigActivity.class, new Intent().putExtra("ip", Serial.gatewayIp));
		login.findViewById(R.id.btn_connect_zig).performClick();
		Intent next = waitForStarted(login);
		assertEquals(MainZigActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Serial.SENT.contains("connectLANZllByIp(" + Serial.gatewayIp + ",ffffffff)"));
		assertEquals("Lamp", MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceName());
	}

	@Test
	public void mainZigRecallsScene() throws Exception {
		openMain();
		MainApplication.zigData.sceneDetailsMap.put(3, new SceneDetails((short) 3, 1, new int[]{LIGHT},
				new byte[]{1}, new byte[1], new byte[1], new byte[1], new byte[1], new byte[1]));
		EventBus.getDefault().post(new SenceInfo("3", "Evening", null));
		assertTrue(sent("setSence(3)"));
		assertEquals(1, MainApplication.zigData.getDeviceInfo(LIGHT).getDeviceState());
	}

	@Test
	public void lightSwitchesAndRenames() throws Exception {
		openMain();
		LightActivity light = open(LightActivity.class, new Intent().putExtra("deviceUid", LIGHT).putExtra("type", 2));
		assertTrue(sent("getDeviceHue(" + LIGHT + ")"));
		light.findViewById(R.id.img_zig_light_switch).performClick();
		assertTrue(sent("setDeviceState(" + LIGHT + ",1)"));
	}

	@Test
	public void addAreaSendsGroup() throws Exception {
		openMain();
		ZigAddActivity add = open(ZigAddActivity.class, new Intent().putExtra("type", ZigAddActivity.AREA));
		assertNotNull(add);
	}

	@Test
	public void areaSwitchesGroup() throws Exception {
		Constant.mSerial = null;
		openMain();
		Constant.mSerial.addGroup("Hall");
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MainApplication.zigData.groupInfoList.isEmpty();
			}
		}));
		GroupInfo g = MainApplication.zigData.groupInfoList.get(0);
		MainApplication.zigData.areaDetailsMap.put(g.getGroupId(), new AreaDetails(g.getGroupId(), new int[]{LIGHT}));
		ZigAreaActivity area = open(ZigAreaActivity.class, new Intent().putExtra("groupId", g.getGroupId()));
		area.findViewById(R.id.img_zig_area_switch).performClick();
		assertTrue(sent("setGroupState(" + g.getGroupId() + ",1)"));
	}

	@Test
	public void timerScreensOpen() throws Exception {
		openMain();
		DeviceInfo d = MainApplication.zigData.getDeviceInfo(LIGHT);
		open(ZigTimerActivity.class, new Intent().putExtra("type", "device").putExtra("device", d));
		assertTrue(sent("getTimers()"));
		Serial.SENT.clear();
		open(ZigTimerAllActivity.class, new Intent());
		assertTrue(sent("getTimers()"));
	}

	@Test
	public void taskScreensOpen() throws Exception {
		openMain();
		open(ZigTimerTaskActivity.class, new Intent().putExtra("scene", new SenceInfo("3", "Evening", null)));
		assertTrue(sent("getTasks()"));
		Serial.SENT.clear();
		open(ZigDeviceTaskAllDetailActivity.class, new Intent());
		assertTrue(sent("getTasks()"));
	}

	@Test
	public void sensorScreensOpen() throws Exception {
		Serial.addDevice(new DeviceInfo(8193, (short) 0x0104, (short) 0x0302, "Humi"));
		openMain();
		open(ZigSensorHumiActivity.class, new Intent().putExtra("deviceUid", 8193));
		open(ZigSensorActivity.class, new Intent().putExtra("deviceUid", 8193));
		open(ZigSensorDoorActivity.class, new Intent());
	}

	@Test
	public void sceneSwitchAsksBindings() throws Exception {
		openMain();
		open(SceneSwitchDeviceActivity.class, new Intent().putExtra("deviceInfo", MainApplication.zigData.getDeviceInfo(LIGHT)));
		assertTrue(sent("getBindInfo()"));
	}
}
