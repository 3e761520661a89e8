/*
 * Exercises the main screen's tabs and the screens they open. On the home tab it checks device
 * rows, and on the message tab swipe and clear. It also covers the my tab's menu and logout, the
 * auto-answer settings, the shop's payment bridge and result screen, and snapshot deletion on the
 * picture tab. Most tests log in through MainHomeFragmentTest.login, each with its own mobile
 * number, device id and AnyChat id. main is shared by the helpers and the tests, and
 * shadowOf(main) reads which activities it started.
 */
package com.smarthome.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.DeviceMediaActivity;
import com.ixroto.activity.DoorbellSettingActivity;
import com.ixroto.activity.HelpActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.OtherActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.ShopActivity;
import com.ixroto.activity.wxapi.WXPayEntryActivity;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.DBUtils;
import com.ixroto.util.SPUtils;
import com.ixroto.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {

	private MainFragmentActivity main;

	private ListView deviceList(String mobile, String imei, int anychatId) throws Exception {
		// mOnlineFriendItems is a static list, so entries left by an earlier test would push the
		// count past the single row this helper waits for.
		ControlCenter.mOnlineFriendItems.clear();
		MainHomeFragmentTest.login(mobile, imei, "Porch", anychatId);
		// Builds the main screen and refreshes it for an account with one device aliased Porch;
		// the helper returns the inner ListView once the adapter holds exactly that one row.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.upDateAnychat();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.main_home_fragment_list)).getRefreshableView();
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		return list;
	}

	private View row(ListView list) {
		// The first data row comes after any header views; measuring and laying it out at 480x600
		// gives it a size, like a row on screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.measure(0, 0);
		row.layout(0, 0, 480, 600);
		return row;
	}

	@Test
	public void tappingDeviceExpandsItAndButtonsOpenDeviceScreens() throws Exception {
		ListView list = deviceList("13800000101", "860000000000101", 9101);
		View row = row(list);
		// A collapsed row hides device_show; after the click, the device is marked online and the
		// row is built again from the adapter's current data to see the expanded state.
		assertEquals(View.GONE, row.findViewById(R.id.device_show).getVisibility());
		row.findViewById(R.id.layout).performClick();
		ControlCenter.mOnlineFriendItems.get(0).setIsOnline(1);
		row = row(list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_show).getVisibility());
		// The media screen gets the device's AnyChat id 9101, its device id and its alias as
		// extras.
		row.findViewById(R.id.frag_dev_last_msg).performClick();
		Intent media = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceMediaActivity.class.getName(), media.getComponent().getClassName());
		assertEquals(9101, media.getIntExtra("desUserId", 0));
		assertEquals("860000000000101", media.getStringExtra("desUserName"));
		assertEquals("Porch", media.getStringExtra("desUserNameOther"));
		row.findViewById(R.id.frag_device_set).performClick();
		Intent set = shadowOf(main).getNextStartedActivity();
		// The settings screen gets the device id and the type 1808 that registerDevice gave the
		// device.
		assertEquals(DoorbellSettingActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("860000000000101", set.getStringExtra("device"));
		assertEquals("1808", set.getStringExtra("deviceType"));
		row.findViewById(R.id.frag_device_video_call).performClick();
		// The video call button calls the SDK's VideoCallControl; the test reads the first
		// argument of the first call recorded for 9101.
		assertEquals(1, com.bairuitech.anychat.AnyChatCoreSDK.sent("VideoCallControl", 9101).get(0).args[0]);
	}

	@Test
	public void deleteRemovesDeviceOnServer() throws Exception {
		final ListView list = deviceList("13800000102", "860000000000102", 9102);
		row(list).findViewById(R.id.delete).performClick();
		// After the list empties, a fresh login reply must show an empty user_devices array, which
		// proves the server dropped the binding and not only the row.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", "13800000102");
		p.put("password", "pw1234");
		String reply = Utils.sendPostResquest(RuntimeEnvironment.getApplication(), "/app/login", p, "UTF-8");
		assertTrue(reply, reply.contains("\"user_devices\":[]"));
	}

	@Test
	public void msgTabSwipeDeletesOneMessageAndClearDeletesAll() throws Exception {
		MainHomeFragmentTest.login("13800000103", "860000000000103", "Gate", 9103);
		// Messages are stored under the tag kept in the LastTag preferences, the same key
		// getHistroyDatas reads.
		String tag = RuntimeEnvironment.getApplication().getSharedPreferences("LastTag", 0).getString("tag", "");
		DBUtils.addDataToHistory(tag, "Doorbell ringing", "Gate(860000000000103)", "12-17 15:50");
		DBUtils.addDataToHistory(tag, "Motion", "Gate(860000000000103)", "12-17 15:51");
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_msg).performClick();
		idle();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
		assertEquals(2, list.getAdapter().getItemCount());
		View first = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = first.getTop() + first.getHeight() / 2f;
		// Seven events 10 ms apart along the first row's vertical centre: down at x 1, then moves
		// to x 20, 80, 140, 200 and 260, then up at x 320.
		for (int i = 0; i <= 6; i++) // a quick swipe to the right, from the row's text across the list
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, i == 0 ? 1 : i * 60 - 40, y, 0));
		// The swiped row is removed from storage, which the test polls for; the entry left is the
		// first one added, and field 1 of its #%#-joined text is the message.
		assertTrue(waitFor(() -> DBUtils.getHistroyDatas(tag).size() == 1));
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("Doorbell ringing", DBUtils.getHistroyDatas(tag).get(0).split("#%#")[1]);
		// Clearing has to be confirmed with the dialog's btn_resume; after that both the adapter
		// and the stored history are empty.
		main.findViewById(R.id.main_clear_msg).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_resume).performClick();
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(0, DBUtils.getHistroyDatas(tag).size());
	}

	@Test
	public void myTabMenuOpensScreensAndLogoutEndsSession() throws Exception {
		MainHomeFragmentTest.login("13800000104", "860000000000104", "Hall", 9104);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		idle();
		main.findViewById(R.id.frag_help).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.frag_my_other).performClick();
		assertEquals(OtherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Logout has to be confirmed, and it finishes the main screen; the session end is polled
		// for until /app/user answers with code 004.
		main.findViewById(R.id.frag_my_exit_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_resume).performClick();
		assertTrue(main.isFinishing());
		final Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(waitFor(() -> "004".equals(codeOf(Utils.sendPostResquest(ctx, "/app/user", null, "UTF-8")))));
	}

	private static String codeOf(String reply) {
		// A null reply, or one without "004", is returned unchanged, so it never equals "004" and
		// the wait goes on.
		return reply != null && reply.contains("\"004\"") ? "004" : reply;
	}

	@Test
	public void otherScreenSavesAutoAnswerAndTalkTime() {
		// Turning on auto answer shows the talk time row; checking rbtn_2 stores a talk time of
		// 20, read back through SPUtils.
		OtherActivity a = Robolectric.buildActivity(OtherActivity.class).setup().get();
		((android.widget.Switch) a.findViewById(R.id.switch_auto)).setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_tall_time).getVisibility());
		((android.widget.RadioButton) a.findViewById(R.id.rbtn_2)).setChecked(true);
		assertTrue(SPUtils.getAutoAnserState(a));
		assertEquals(20, SPUtils.getTalkTimeState(a));
	}

	@Test
	public void shopPayWithoutWeChatFailsAndPayCancelReturnsToShop() throws Exception {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// The JavaScript bridge is a private field, so reflection reads it and H5Payment is called
		// directly; without WeChat in the test environment, the call returns false.
		java.lang.reflect.Field f = ShopActivity.class.getDeclaredField("myJavaScriptInterface");
		f.setAccessible(true);
		ShopActivity.JavaScriptInterface js = (ShopActivity.JavaScriptInterface) f.get(shop);
		assertFalse(js.H5Payment("['a','nonce1','c','partner1','prepay1','sign1','1700000000']"));

		PayResp resp = new PayResp();
		resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
		Bundle b = new Bundle();
		resp.toBundle(b);
		// not sent by WeChat (no checksum): the SDK drops it
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(b)).setup().get();
		assertNull(shadowOf(wx).getNextStartedActivity());
		wx.onResp(resp); // as the SDK calls it for WeChat's answer
		// After the cancel answer, the screen sets result code 8 and starts ShopActivity again
		// with a code extra of -2.
		assertEquals(8, shadowOf(wx).getResultCode());
		Intent back = shadowOf(wx).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(-2, back.getIntExtra("code", 0));
	}

	/** MediaStore images as the media scanner fills them (_data, date_taken). */
	public static class MediaRows extends android.content.ContentProvider {
		/**
		 * An in-memory database with a single images table; the column names match MediaStore's
		 * _data and datetaken, so the app's queries work unchanged.
		 */
		android.database.sqlite.SQLiteDatabase db;
		public boolean onCreate() {
			db = android.database.sqlite.SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key, _data text, datetaken integer)");
			return true;
		}
		public android.database.Cursor query(android.net.Uri u, String[] c, String w, String[] a, String o) {
			return db.query("images", c, w, a, null, null, o);
		}
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			// The new row's id is appended to the given URI, as a content provider's insert
			// returns it.
			return android.content.ContentUris.withAppendedId(u, db.insert("images", null, v));
		}
		public int delete(android.net.Uri u, String w, String[] a) { return db.delete("images", w, a); }
		/**
		 * Updates change nothing and report 0 rows.
		 */
		public int update(android.net.Uri u, android.content.ContentValues v, String w, String[] a) { return 0; }
		public String getType(android.net.Uri u) { return null; }
	}

	@Test
	public void pictureTabListsSnapshotsAndDeletesSelected() throws Exception {
		// Registering under the authority media sends MediaStore's EXTERNAL_CONTENT_URI to
		// MediaRows, so the picture tab reads the row inserted below.
		Robolectric.setupContentProvider(MediaRows.class, "media");
		MainHomeFragmentTest.login("13800000105", "860000000000105", "Yard", 9105);
		// A real 8x8 PNG under recordPic, with its path in the _data column, gives the tab one
		// snapshot it can decode and delete.
		java.io.File dir = new java.io.File(Utils.getSDCardPath() + "recordPic");
		dir.mkdirs();
		java.io.File snap = new java.io.File(dir, "snap1.png");
		java.io.FileOutputStream png = new java.io.FileOutputStream(snap);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		android.content.ContentValues v = new android.content.ContentValues();
		v.put(android.provider.MediaStore.Images.Media.DATA, snap.getPath());
		v.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, 1L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_picture).performClick();
		idle();
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.PullToRefreshGridView) main.findViewById(R.id.fragment_pic_gridview)).getRefreshableView();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
		// the thumbnail is loaded once its cell is laid out with a size
		assertTrue(waitFor(() -> grid.getChildCount() == 1 && ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.imageview)).getDrawable() != null));
		// The long-press listener is called directly with a null view for position 0; edit mode
		// shows the button bar.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0); // long press: edit mode
		assertEquals(View.VISIBLE, main.findViewById(R.id.frag_pic_linearlayout_button).getVisibility());
		// Select all followed by delete should remove the file, its MediaStore row and the grid
		// entry.
		main.findViewById(R.id.frag_pic_button_all).performClick();
		main.findViewById(R.id.frag_pic_button_del).performClick();
		// the delete thread changes the grid's list; let it finish before the main looper lays out again
		for (int i = 0; i < 100 && snap.exists(); i++) Thread.sleep(50);
		Thread.sleep(200);
		idle();
		assertFalse(snap.exists());
		assertEquals(0, grid.getAdapter().getCount());
		// The provider's table must be empty too, which shows the deletion also went through the
		// content resolver.
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
	}
}
