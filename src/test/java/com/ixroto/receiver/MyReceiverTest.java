/*
 * Checks two paths that end in the main activity: a JPush notification broadcast to the app is
 * stored and shown in the messages tab, and a set loginOther flag sends a newly created main
 * activity back to the login screen. The first test expects the alert text to be split, so the
 * trailing "12-17 15:50" appears as the time and the rest as the content, while the notification
 * title appears as the device.
 */
package com.ixroto.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.testutil.AppTestBase;
import com.smarthome.fragment.MainHomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends AppTestBase {

	@Test
	public void jpushNotificationIsStoredAndShownInMessagesTab() throws Exception {
		MainHomeFragmentTest.login("13800000002", "860000000000003", "Gate", 9003);
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
		push.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Gate(860000000000003)");
		push.putExtra("cn.jpush.android.ALERT", "Doorbell ringing12-17 15:50");
		// setPackage limits the broadcast to this app's own receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(push.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Runs the receiver before the activity is created, so the stored message is already there
		// when the tab loads.
		idle();
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		activity.findViewById(R.id.tab_msg).performClick();
		idle();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		assertEquals(1, list.getAdapter().getItemCount());
		// getChildAt(0) only works because setup() has laid out the RecyclerView.
		android.view.View row = list.getChildAt(0);
		assertEquals("Doorbell ringing", ((TextView) row.findViewById(R.id.tv_item_content)).getText().toString());
		assertEquals("Gate(860000000000003)", ((TextView) row.findViewById(R.id.tv_item_device)).getText().toString());
		assertEquals("12-17 15:50", ((TextView) row.findViewById(R.id.tv_item_time)).getText().toString());
	}

	@Test
	public void kickedByOtherLoginReturnsToLogin() throws Exception {
		MainHomeFragmentTest.login("13800000004", "860000000000004", "Hall", 9004);
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The flag is static and is set between the two activities, so only the second one sees it
		// at creation.
		MainFragmentActivity.loginOther = true;
		MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// waitForStarted waits until the second activity starts LoginActivity and returns that
		// intent.
		assertEquals("com.ixroto.activity.LoginActivity", waitForStarted(again).getComponent().getClassName());
	}
}
