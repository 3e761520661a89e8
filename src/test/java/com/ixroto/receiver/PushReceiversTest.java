/*
 * Sends each push service's broadcast to the app, as that service would, and checks what reaches
 * the history table or which activity is started. send() limits the broadcast to this package and
 * then runs pending work, and assertStored() compares the entire history, in order, with rows of
 * the form title#%#content#%#time, with the trailing time split off the message text. The provider
 * is created in @Before because the receivers write through it. One further test shows that a
 * login puts the bound device in the provider and that delDB removes it.
 */
package com.ixroto.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.WelcomeActivity;
import com.ixroto.database.DBProvider;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.DBUtils;
import com.ixroto.util.Utils;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.smarthome.fragment.MainHomeFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Each push service's message, sent as that service would, lands in the history (fresh install, no login). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest extends AppTestBase {

	/**
	 * The application is both the broadcast sender and the shadow whose started activities the
	 * tests inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Android creates the manifest's providers when the app process starts, before any push; Robolectric does it lazily. */
	@Before
	public void startProviders() {
		Robolectric.setupContentProvider(DBProvider.class);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		// Running pending work here lets receivers finish before any assertion reads the database.
		idle();
	}

	private void assertStored(String... rows) {
		// List equality checks both contents and order, so extra or reordered rows fail.
		assertEquals(Arrays.asList(rows), DBUtils.getHistroyDatas(""));
	}

	@Test
	public void tencentShownNotificationIsStored() {
		send(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("type", "showed")
				.putExtra("title", "Gate").putExtra("content", "Doorbell ringing12-17 15:50"));
		assertStored("Gate#%#Doorbell ringing#%#12-17 15:50");
	}

	@Test
	public void huaweiPassThroughJsonIsStored() {
		send(new Intent("com.huawei.android.push.intent.RECEIVE")
				.putExtra("msg_data", "{\"title\":\"Hall\",\"content\":\"Stay alarm12-17 16:01\"}".getBytes()));
		// A non-JSON payload leaves no row, so only the first message is expected.
		send(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", "not json"));
		assertStored("Hall#%#Stay alarm#%#12-17 16:01");
	}

	@Test
	public void xiaomiClickStoresAndOpensWelcomeOrMain() {
		// The static login flag selects the target of a click: WelcomeActivity when logged out,
		// MainFragmentActivity when logged in.
		Utils.isLogin = false;
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_kind", "clicked")
				.putExtra("title", "Gate").putExtra("description", "Doorbell ringing12-17 15:52"));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Utils.isLogin = true;
		send(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").putExtra("title", "Gate").putExtra("description", "Doorbell ringing12-17 15:53"));
		// An arrival alone starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_kind", "clicked")
				.putExtra("title", "Gate").putExtra("description", "Doorbell ringing12-17 15:53"));
		// Reset before the check because the start is already recorded, and so that the static
		// flag does not carry into later tests.
		Utils.isLogin = false;
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Newest first; the arrival and the click for 15:53 together leave a single row.
		assertStored("Gate#%#Doorbell ringing#%#12-17 15:53", "Gate#%#Doorbell ringing#%#12-17 15:52");
	}

	@Test
	public void meizuArrivedNotificationIsStored() {
		send(new Intent("com.meizu.flyme.push.intent.MESSAGE").addCategory("com.ixroto.activity")
				.putExtra("method", "notification_arrived").putExtra("pushMessage", new MessageV3("Gate", "Doorbell ringing12-17 15:54")));
		assertStored("Gate#%#Doorbell ringing#%#12-17 15:54");
	}

	@Test
	public void downloadCompleteOpensMainToInstall() {
		// An outgoing call broadcast must start nothing.
		send(new Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra("android.intent.extra.PHONE_NUMBER", "10086"));
		assertNull(shadowOf(app).getNextStartedActivity());
		send(new Intent("android.intent.action.DOWNLOAD_COMPLETE"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
		// The install extra tells the main activity to install the downloaded file.
		assertTrue(started.getBooleanExtra("install", false));
	}

	@Test
	public void providerKeepsLoggedInDevices() {
		MainHomeFragmentTest.login("13800000041", "860000000000041", "Porch", 9041);
		assertEquals("860000000000041", Utils.isBindDevice(app, "device_name=?", new String[]{"860000000000041"}));
		Utils.delDB(app);
		// After delDB the lookup returns null instead of the IMEI.
		assertNull(Utils.isBindDevice(app, "device_name=?", new String[]{"860000000000041"}));
	}
}
