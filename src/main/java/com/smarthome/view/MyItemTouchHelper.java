/*
 * An ItemTouchHelper callback that edits a shared list of message strings in place and notifies
 * the adapter. A long-press drag up or down reorders entries. A left or right swipe removes one
 * entry and deletes the matching row from the history table of doorbell.db. The list must be the
 * object the adapter shows, and setDataChang must be called whenever that object is replaced.
 */
package com.smarthome.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 消息列表的拖动与侧滑：长按上下拖动调整顺序，左右滑动删除该条消息（同时从 history 表删除）。
 * 列表项格式为 "device#%#content#%#time"。
 */
public class MyItemTouchHelper extends ItemTouchHelper.Callback {
	private ArrayList<String> datas;
	private final RecyclerView.Adapter adapter;
	private final Context context;

	public MyItemTouchHelper(ArrayList<String> datas, RecyclerView.Adapter adapter, Context context) {
		this.datas = datas;
		this.adapter = adapter;
		this.context = context;
	}

	/** 列表被重新加载后，换成新的列表对象 */
	public void setDataChang(ArrayList<String> datas) {
		this.datas = datas;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int from = viewHolder.getAdapterPosition();
		int to = target.getAdapterPosition();
		// Adapter positions can be -1 while the adapter is updating, so out-of-range moves are
		// refused.
		if (datas == null || from < 0 || to < 0 || from >= datas.size() || to >= datas.size()) {
			return false;
		}
		// Adjacent swaps shift the item one step at a time and keep the others in order, which
		// matches notifyItemMoved; moving 1 to 3 swaps (1,2) and then (2,3).
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(datas, i, i + 1);
			}
		} else {
			for (int i = from; i > to; i--) {
				Collections.swap(datas, i, i - 1);
			}
		}
		adapter.notifyItemMoved(from, to);
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int position = viewHolder.getAdapterPosition();
		if (datas == null || position < 0 || position >= datas.size()) {
			return;
		}
		String msg = datas.remove(position);
		deleteFromHistory(msg);
		adapter.notifyItemRemoved(position);
	}

	/** 按当前标签、内容和时间删除 history 表中对应的记录 */
	private void deleteFromHistory(String msg) {
		String[] msgs = msg.split("#%#");
		if (msgs.length < 3) {
			return;
		}
		// Rows match on the saved tag plus the second and third fields, so "a#%#b#%#c" deletes
		// rows with content b and time c.
		String tag = context.getSharedPreferences("LastTag", Context.MODE_PRIVATE).getString("tag", "");
		// The database is opened on each swipe and closed in finally; a failed delete is only
		// printed, and the item stays removed from the list.
		SQLiteDatabase db = context.openOrCreateDatabase("doorbell.db", 0, null);
		try {
			db.delete("history", "tag=? and msg_content=? and msg_time=?",
					new String[] { tag, msgs[1], msgs[2] });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return true;
	}
}
