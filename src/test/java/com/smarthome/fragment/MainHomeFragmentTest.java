/*
 * Checks that the home tab picks up a device bound after login. login, which MainTabsTest also
 * uses, prepares a signed-in account on the test server. The test then binds a second device and
 * asks the activity to refresh. It waits until both devices are in ControlCenter's list and in the
 * adapter.
 */
package com.smarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest extends AppTestBase {

	/** Signs up, binds a device on the server and logs in as LoginActivity does; returns the reply. */
	public static String login(String mobile, String imei, String alias, int anychatId) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The device has to be registered on the server before it can be bound; signup posts the
		// same mobile and password map that login uses afterwards.
		server.registerDevice(imei, "1.0", "1808", anychatId);
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("password", "pw1234");
		Utils.sendPostResquest(ctx, "/app/signup", p, "UTF-8");
		server.bindDevice(mobile, imei, alias);
		String reply = Utils.sendPostResquest(ctx, "/app/login", p, "UTF-8");
		// Saved credentials are written and the old database is deleted before the reply's JSON is
		// stored, so the database holds only this account's data.
		Utils.saveUserInfo(ctx, mobile, "pw1234", null);
		Utils.delDB(ctx);
		Utils.saveJsonToDB(ctx, reply);
		return reply;
	}

	@Test
	public void pullToRefreshShowsBoundDevices() throws Exception {
		login("13800000001", "860000000000001", "Front door", 9001);
		final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		server.registerDevice("860000000000002", "1.0", "1808", 9002);
		server.bindDevice("13800000001", "860000000000002", "Back door");
		// upDateAnychat reloads from the server, so the second device appears without restarting
		// the activity.
		activity.upDateAnychat();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.main_home_fragment_list)).getRefreshableView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ControlCenter.mOnlineFriendItems.size() == 2 && list.getAdapter().getCount() == 2;
			}
		}));
		// Measuring and laying out the list gives getView a sized parent; position 1 is the device
		// bound second.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.frag_device_name);
		assertEquals("Back door", name.getText().toString());
	}
}
