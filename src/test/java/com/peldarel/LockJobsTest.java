/*
 * Drives the lock's interim password and record screens through the AnyChatCoreSDK test hooks.
 * Each test opens an activity for lock 6001 and triggers its UI. It checks the JSON text the
 * screen sent with sentBuffers, and feeds replies back with deliverTransBuffer. JUnit runs
 * resetLock after AppTestBase's @Before method for every test. resetLock clears SDK state, lock
 * records and the fragments' static instances, and makes sure the database tables exist.
 */
package com.peldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.R;
import com.ixroto.database.DBHelper;
import com.ixroto.testutil.AppTestBase;
import com.ixroto.util.DBUtils;
import com.ixroto.util.anychatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest extends AppTestBase {
	/**
	 * Passed as the id extra to every opened screen; it is also the key for the buffers that are
	 * sent and delivered.
	 */
	static final int LOCK = 6001;
	anychatUtil util = anychatUtil.getInstance();

	@Before
	public void resetLock() throws Exception {
		// The SDK is reset and initialised again, then util is registered for trans-data events so
		// that buffers delivered later reach the app's handler.
		AnyChatCoreSDK.resetForTest();
		util.initSdk();
		AnyChatCoreSDK.getInstance(RuntimeEnvironment.getApplication()).SetTransDataEvent(util);
		util.lockRecords.clear();
		// the app's database as it is after login (DBProvider's helper made the tables)
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
		// the tab fragments are shared singletons; each test starts with fresh ones
		for (Class<?> c : new Class<?>[] {SetingInterimPwFragment.class, HistoryInterimPwFragment.class}) {
			// Only static fields whose type is exactly the class itself are set to null; fields of
			// other types, such as the list in HistoryInterimPwFragment.mData, keep their values.
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Returns the last buffer sent to the lock, or an empty string when nothing was sent, so a
	 * contains check fails with a message instead of throwing.
	 */
	static String last() {
		List<String> sent = AnyChatCoreSDK.sentBuffers(LOCK);
		return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
	}

	/**
	 * Idling after setup lets any request sent during startup reach sentBuffers before the caller
	 * checks last().
	 */
	static <T extends Activity> T open(Class<T> cls, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", LOCK).putExtra("deviceType", type);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void interimPasswordMadeShownAndShared() {
		LockInterimPwActivity a = open(LockInterimPwActivity.class, "1703");
		type(a, R.id.et_interim_name, "Guest");
		type(a, R.id.et_interim_timelong, "30");
		type(a, R.id.et_interim_count, "2");
		type(a, R.id.et_interim_pw_input, "123456");
		// The produce click asks for confirmation; only the positive button sends the
		// requestLockInterimPw command, which the test finds by its type and name fields.
		a.findViewById(R.id.btn_interim_produce).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(last(), last().contains("\"type\":\"requestLockInterimPw\",\"interimPwName\":\"Guest\""));
		// A success reply makes the screen show the result dialog under tag pwResultDialog and
		// store one history row.
		AnyChatCoreSDK.deliverTransBuffer(LOCK, "{\"command\":{\"type\":\"LockInterimPw\",\"state\":\"success\"}}");
		idle();
		InterimPwResultDialog d = (InterimPwResultDialog) a.getSupportFragmentManager().findFragmentByTag("pwResultDialog");
		assertEquals("Guest", ((TextView) d.getView().findViewById(R.id.tv_interim_result_name)).getText().toString());
		assertEquals(1, DBUtils.queryInterimPwHistory(0).size());
		// The send button starts a chooser; the intent wrapped in EXTRA_INTENT carries text that
		// includes the name.
		d.getView().findViewById(R.id.tv_interim_result_send).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Guest"));
	}

	@Test
	public void shortInterimPasswordRejected() {
		LockInterimPwActivity a = open(LockInterimPwActivity.class, "1703");
		type(a, R.id.et_interim_timelong, "30");
		type(a, R.id.et_interim_count, "2");
		// A three-digit password is refused with a toast, and no buffer is sent at all.
		type(a, R.id.et_interim_pw_input, "123");
		a.findViewById(R.id.btn_interim_produce).performClick();
		assertEquals(a.getString(R.string.str_interim_no_length_interim_pw_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(AnyChatCoreSDK.sentBuffers(LOCK).isEmpty());
	}

	@Test
	public void historyListedAndCleared() throws Exception {
		// History is emptied first and then gets exactly two rows, A and B, with the same
		// password.
		DBUtils.clearInterimPwHistory();
		for (String n : new String[] {"A", "B"}) {
			InterimPwHistory h = new InterimPwHistory();
			h.setName(n);
			h.setInterimPw("654321");
			h.setTime("2026-01-01 10:00");
			DBUtils.addInterimPwHistory(h);
		}
		LockInterimPwActivity a = open(LockInterimPwActivity.class, "1703");
		// waitFor idles the looper until the fragment's static list holds both rows; B at index 0
		// means the row added later comes first.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HistoryInterimPwFragment.mData != null && HistoryInterimPwFragment.mData.size() == 2;
			}
		}));
		assertEquals("B", HistoryInterimPwFragment.mData.get(0).getName());
		// Clearing empties both the shown list and the stored table.
		a.findViewById(R.id.image_lock_interim_clear).performClick();
		assertEquals(0, HistoryInterimPwFragment.mData.size());
		assertEquals(0, DBUtils.queryInterimPwHistory(0).size());
	}

	@Test
	public void lockRecordsListedAndMoreLoadedOnPull() {
		LockRecordActivity a = open(LockRecordActivity.class, "2005");
		// Opening the record screen requests page 0 straight away.
		assertTrue(last(), last().contains("\"type\":\"requestByPartLockRecord\",\"pageIndex\":\"0\""));
		AnyChatCoreSDK.deliverTransBuffer(LOCK, "{\"command\":{\"type\":\"LockRecordbyPart\",\"state\":\"success\","
				+ "\"lockReocrdMessage\":[{\"userID\":\"7\",\"content\":\"Opened by card\",\"time\":\"2026-01-01 10:00\"}]}}");
		idle();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list_lock_record);
		ListView lv = list.getRefreshableView();
		// Header and footer views are subtracted from the adapter count, so only the one delivered
		// record is counted.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		long t = SystemClock.uptimeMillis();
		// Dragging from y 600 up to y 100 over 150 ms pulls the list from its end, which should
		// request the next page, pageIndex 1.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
		assertTrue(last(), last().contains("\"pageIndex\":\"1\""));
	}
}
