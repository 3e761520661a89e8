/*
 * Stores and reads app records in a private SQLite file, doorbell.db, covering a per-tag message
 * history, a per-tag list of video paths in the video_bad table, and temporary password entries in
 * pw_history. Every method opens the database through the application context, does one job and
 * closes it again, so no connection is shared between calls. savePushMsg handles incoming push
 * text: it splits off a timestamp, trims the history for the current tag and then inserts the
 * message. The list readers return rows with the last one read first.
 */
package com.ixroto.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldarel.InterimPwHistory;
import com.ixroto.appllication.MainApplication;

import java.util.ArrayList;

public class DBUtils {

	private static final String TAG = "DBUtils";

	public DBUtils() {

	}

	/**
	 * Returns each history row of the tag as "device#%#content#%#time", where device keeps only
	 * the text after its first space; with no space, indexOf gives -1 so the whole value is kept,
	 * while "Door A" becomes "A". Adding at index 0 reverses cursor order, so the last row read
	 * comes first.
	 */
	public static ArrayList<String> getHistroyDatas(String tag) {
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		ArrayList<String> return_table = new ArrayList<String>();
		if (null != cur) {
			Cursor c = cur
					.rawQuery(
							"select * from history where tag=?", new String[] { tag });
			if (null != c) {
				while (c.moveToNext()) {
					String msg_content = c.getString(c
							.getColumnIndex("msg_content"));
					String msg_device = c.getString(c
							.getColumnIndex("msg_device"));
					String msg_time = c.getString(c
							.getColumnIndex("msg_time"));
					String temp_msg_device = msg_device.substring(msg_device
							.indexOf(" ") + 1);
					String msg = temp_msg_device + "#%#" + msg_content + "#%#"
							+ msg_time;
					return_table.add(0, msg);
				}
				c.close();
			}
			cur.close();
		}
		return return_table;
	}

	/**
	 * Returns true once the delete runs, whether or not any row matched the tag.
	 */
	public static boolean delHistroyDatas(String tag) {

		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		if (null != cur) {
			cur.execSQL("delete from history where tag=?", new String[] { tag });
			cur.close();
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 without inserting when a row with the same content, device and time already
	 * exists; the lookup does not filter by tag, so a match under any tag counts. Otherwise
	 * returns the new row id from insert, or -1 if the insert fails.
	 */
	public static long addDataToHistory(String tag, String msg_content,
			String msg_device, String msg_time) {

		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);

		Cursor c = cur.query(
				"history",
				null,
				"msg_content=? and msg_device=? and msg_time=?",
				new String[] { msg_content, msg_device, msg_time }, null, null,
				null);

		int count = c.getCount();
		c.close();
		if (count > 0) {
			cur.close();
			return 0;
		}

		long row = -1;
		if (null != cur) {
			ContentValues values = new ContentValues();
			values.put("tag", tag);
			values.put("msg_content", msg_content);
			values.put("msg_device", msg_device);
			values.put("msg_time", msg_time);
			row = cur.insert("history",
					null, values);
			cur.close();
		}
		return row;
	}

	// Removes the oldest rows of this tag so that at most 49 remain
	public static void deleteLastDataOfHistory(String tag) {
		// The cursor position of the last row is the row count minus one; with 60 rows it is 59,
		// so 59 - 48 = 11 rows are deleted, leaving 49. Rows are removed one at a time by _id,
		// starting from the first row the unordered query returns.
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		if (null != cur) {
			boolean isDelete = false;

			int delete_history = 0;
			Cursor c = cur
					.rawQuery(
							"select * from history where tag=?", new String[] { tag });
			if (null != c) {
				c.moveToLast();
				int last_id = c.getPosition();
				if (last_id >= 49) {
					delete_history = last_id - 48;
					if (delete_history > 0) {
						isDelete = true;
					}
				}

			}
			// isDelete is set only when the cursor was non-null, so c is never dereferenced here
			// after a null query result.
			if (isDelete) {
				boolean moveToFirst = c.moveToFirst();
				int i = 0;
				while (i < delete_history && moveToFirst) {
					i++;
					int _id = c.getInt(c
							.getColumnIndex("_id"));
					cur.execSQL("delete from history where _id=?", new String[] { _id + "" });
					moveToFirst = c.moveToNext();
				}
			}
			if (null != c) {
				c.close();
			}

			cur.close();
		}

	}

	/**
	 * Returns null only if the query gave no cursor; otherwise a list of paths, possibly empty,
	 * with the last row read first.
	 */
	public static ArrayList<String> getVideoBadDatas(String tag) {
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		ArrayList<String> return_table = null;
		if (null != cur) {
			Cursor c = cur
					.rawQuery(
							"select * from video_bad where tag=?", new String[] { tag });
			if (null != c) {
				return_table = new ArrayList<String>();
				while (c.moveToNext()) {
					String path = c.getString(c
							.getColumnIndex("path"));
					c.getInt(c
							.getColumnIndex("status"));
					return_table.add(0, path);
				}
				c.close();
			}
			cur.close();
		}
		return return_table;
	}

	/**
	 * Each call inserts a new row with status 1, even if the same tag and path is already stored;
	 * returns the row id or -1.
	 */
	public static long addDataToVideoBad(String tag, String path) {
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		long row = -1;
		if (null != cur) {
			ContentValues values = new ContentValues();
			values.put("tag", tag);
			values.put("path", path);
			values.put("status", 1);
			row = cur
					.insert("video_bad", null,
							values);
			cur.close();
		}
		return row;
	}

	/**
	 * Returns the number of rows matching both tag and path that were removed, or -1 when no
	 * database handle was obtained.
	 */
	public static long delDataFromVideoBad(String tag, String path) {
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		long row = -1;
		if (null != cur) {
			row = cur.delete("video_bad", "tag=? and path=?", new String[]{tag,path});
			cur.close();
		}
		return row;
	}
	
	/**
	 * Synchronized on the class so that two pushes handled at once cannot interleave their trim
	 * and insert steps. The tag is the one saved under "tag" in the LastTag preferences, or empty
	 * if none was saved.
	 */
	public static synchronized void savePushMsg(Context context,String lock_name,String alert){
		SharedPreferences prefs_last_tag=context.getSharedPreferences("LastTag", 0);
		String tag=prefs_last_tag.getString("tag", "");
		MyLog.e(TAG,"alert="+alert+"   title="+lock_name);
		
		MyLog.i(TAG,"tag="+tag);
		MyLog.i(TAG,"alert=="+alert+" alert.length()=="+alert.length());
		// An alert longer than 11 characters is taken to end with an 11-character time: for a
		// 20-character alert, characters 0 to 8 become the content and 9 to 19 the time. Shorter
		// alerts are stored whole with the current time.
		if(alert.length()>11) {
			//有时间戳
			String msg_content=alert.substring(0,alert.length()-11);
			String msg_time=alert.substring(alert.length()-11,alert.length());
			MyLog.i(TAG,"content=="+msg_content+"  time=="+msg_time);
			// Trimming to 49 before the insert leaves at most 50 rows for the tag once the new
			// message is added; the trim runs even if the insert is then skipped as a duplicate.
			DBUtils.deleteLastDataOfHistory(tag);
			DBUtils.addDataToHistory(tag, msg_content, lock_name, msg_time);
		} else {
			String time=TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE1);
			MyLog.i(TAG,"content=="+alert+"  time=="+time);
			DBUtils.deleteLastDataOfHistory(tag);
			DBUtils.addDataToHistory(tag, alert, lock_name, time);
		}
	}

	public static long addInterimPwHistory(InterimPwHistory obj){
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		long row=-1;
		if (null != cur) {
			ContentValues values = new ContentValues();
			values.put("name", obj.getName());
			values.put("duration", obj.getDuration());
			values.put("validcount", obj.getValidCount());
			values.put("interimpw", obj.getInterimPw());
			values.put("createtime", obj.getTime());
			values.put("starttime", obj.getStartTime());
			values.put("endtime", obj.getEndTiem());
			row = cur.insert("pw_history", null,
					values);
			cur.close();
		}
		return row;
	}

	/**
	 * page is zero-based: the limit string is "offset,count", so page 0 gives "0,10" and page 2
	 * gives "20,10", meaning rows 21 to 30 in descending _id order.
	 */
	public static ArrayList<InterimPwHistory> queryInterimPwHistory(int page){
		SQLiteDatabase cur = MainApplication.getInstance()
				.getApplicationContext()
				.openOrCreateDatabase("doorbell.db", 0, null);
		String limit=page*10+","+10;
		ArrayList<InterimPwHistory> list=new ArrayList<InterimPwHistory>();
		Cursor c = cur.query("pw_history",
				null,  null,null,null,null,"_id desc",limit);
		if (null != c) {
			while (c.moveToNext()) {
				InterimPwHistory obj=new InterimPwHistory();
				String name = c.getString(c
						.getColumnIndex("name"));
				int duration = c.getInt(c
						.getColumnIndex("duration"));
				int validCount = c.getInt(c
						.getColumnIndex("validcount"));
				String interimPw = c.getString(c
						.getColumnIndex("interimpw"));
				String createTime = c.getString(c
						.getColumnIndex("createtime"));
				String startTime = c.getString(c
						.getColumnIndex("starttime"));
				String endTime = c.getString(c
						.getColumnIndex("endtime"));
				obj.setName(name);
				obj.setDuration(duration);
				obj.setValidCount(validCount);
				obj.setInterimPw(interimPw);
				obj.setTime(createTime);
				obj.setStartTime(startTime);
				obj.setEndTiem(endTime);
				list.add(obj);
			}
			c.close();
		}
		cur.close();
		return list;
	}

	/**
	 * Matches rows by name and create time together, so every stored entry sharing both values is
	 * removed; returns the delete count.
	 */
	public static long delInterimPwHistory(InterimPwHistory history){
		SQLiteDatabase cur=MainApplication.getInstance().getApplicationContext().openOrCreateDatabase("doorbell.db",0,null);
		long row=-1;
		if(null!=cur){
			row=cur.delete("pw_history","name=? and createtime=?",
					new String[]{history.getName(),history.getTime()});
			cur.close();
		}
		return row;
	}

	/**
	 * Passes no where clause, so every row of pw_history is deleted.
	 */
	public static long clearInterimPwHistory(){
		SQLiteDatabase cur=MainApplication.getInstance().getApplicationContext().openOrCreateDatabase("doorbell.db",0,null);
		long row=-1;
		if(null!=cur){
			row=cur.delete("pw_history",null,null);
			cur.close();
		}
		return row;
	}
}
