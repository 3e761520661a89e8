/*
 * Shows the stored message history for the account whose key is saved under "tag" in the "LastTag"
 * preferences, in a pull-to-refresh list. The historys list is shared by the adapter, the refresh
 * task and the delete dialog. Pulling in either direction reloads it on a background thread and
 * swaps it in on the UI thread. delAllMsg asks for confirmation, deletes the stored history and
 * empties the list. Each entry is one string that the adapter splits into a name, a number, the
 * content and a time.
 */
package com.smarthome.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.R;
import com.ixroto.util.DBUtils;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;

import java.util.ArrayList;

/**
 * 主界面message版本碎片
 */
public class MainMsgFragment extends Fragment {
	private Context mContext = null;

	private HistoryAdp adp = null;
	private PullToRefreshListView listView;
	private ArrayList<String> historys = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used for preferences, inflation and the adapter. It is set here, so it relies on
		// onCreate running before onCreateView, which is the normal fragment order.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The same "tag" value keys loading, refreshing and deleting, and it is an empty string if
		// it was never stored.
		SharedPreferences settings = mContext.getSharedPreferences(
				"LastTag", 0);
		String hmNeedPwd = settings.getString("tag", "");
		historys = DBUtils.getHistroyDatas(hmNeedPwd);
		View mView = inflater.inflate(
				MResource.getIdByName("R.layout.fragment_msg_main"),
				null, false);
		listView = (PullToRefreshListView)mView.findViewById(MResource.getIdByName("R.id.fragment_msg"));
		initAdapter();
		return mView;
	}

	private void initAdapter(){
		// Both pull directions run the same full reload. The label records when the pull happened.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label=getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label=getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		ListView lvList=listView.getRefreshableView();
		registerForContextMenu(lvList);
		adp = new HistoryAdp(mContext);
		lvList.setAdapter(adp);
	}
	private class HistoryAdp extends BaseAdapter {

		private Context mContext = null;

		public HistoryAdp(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are drawn before data exists.
			if (historys != null) {
				return historys.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (historys != null) {
				if (position < historys.size()) {
					return historys.get(position);
				} else {
					return null;
				}

			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			if (historys != null) {
				if (position < historys.size()) {
					return position;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated only when none is recycled. The right-to-left check applies at
			// inflation time, so a recycled row keeps the layout variant it was first built with.
			if (convertView == null) {
				int hmLayoutId = 0;
				if (Utils.isRightToLeftMode()) {
					hmLayoutId = MResource
							.getIdByName("R.layout.activity_history_item_rightmode");
					convertView = LayoutInflater.from(mContext).inflate(
							hmLayoutId, null);
				} else {
					hmLayoutId = MResource
							.getIdByName("R.layout.activity_history_item");
					convertView = LayoutInflater.from(mContext).inflate(
							hmLayoutId, null);
				}

			}
			TextView hmItemDevice = (TextView) convertView
					.findViewById(MResource
							.getIdByName("R.id.tv_item_device"));
			TextView txtviewaliag = (TextView) convertView.findViewById(R.id.textview_aliag);
			TextView hmItemContent = (TextView) convertView
					.findViewById(MResource
							.getIdByName("R.id.tv_item_content"));
			TextView hmItemTime = (TextView) convertView
					.findViewById(MResource.getIdByName("R.id.tv_item_time"));

			String hmSingleHistory = historys.get(position);
			// Entries have the form "alias#%#content#%#time". For example,
			// "Hall(12)#%#Motion#%#10:05" gives name "Hall", number "12", content "Motion" and
			// time "10:05".
			String[] hmSplits = hmSingleHistory.split("#%#");
			if (hmSplits != null) {
				if (hmSplits.length > 0) {
					String aliasName = hmSplits[0];
					// Splitting on "(" and removing ")" turns "Hall(12)" into "Hall" and "12". An
					// alias with no "(" leaves the number empty.
					String[] strnames = aliasName.split("\\(");
					String name = strnames[0];
					String number = "";
					if (strnames.length > 1) {
						number = strnames[1].replace(")", "");
					}
					hmItemDevice.setText(number);
					txtviewaliag.setText(name);
					// Parts missing from an entry are not cleared, so a recycled row can keep an
					// older content or time.
					if (hmSplits.length > 1) {
						hmItemContent.setText(hmSplits[1]);
					}
					if (hmSplits.length > 2) {
						hmItemTime.setText(hmSplits[2]);
					}

				}
			}
			return convertView;
		}
	}

	/**
	 * 删除警告信息
	 */
	public void delAllMsg() {

		final Dialog mDialog = new Dialog(getActivity(),
				MResource.getIdByName("R.style.CommonDialog"));
		// Touches outside the dialog are ignored, so only the two buttons close it.
		mDialog.setCanceledOnTouchOutside(false);

		int hmLayoutId;
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (Utils.isRightToLeftMode()) {
			hmLayoutId = MResource
					.getIdByName("R.layout.dialog_resumeorcancel_rightmode");
			view = mInflater.inflate(hmLayoutId, null);
		} else {
			hmLayoutId = MResource.getIdByName("R.layout.dialog_resumeorcancel");
			view = mInflater.inflate(hmLayoutId, null);
		}

		TextView txtPrompt = (TextView) view.findViewById(MResource
				.getIdByName("R.id.txt_dialog_prompt"));
		txtPrompt.setTextSize(20);
		txtPrompt.setText(getString(MResource.getIdByName("R.string.clear_info")));

		Button btnCancel = (Button) view.findViewById(MResource
				.getIdByName("R.id.btn_cancel"));
		Button btnResume = (Button) view.findViewById(MResource
				.getIdByName("R.id.btn_resume"));

		btnResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the stored history for the current tag, then empties the shown list in
				// place so the adapter redraws with no rows.
				SharedPreferences settings = mContext.getSharedPreferences("LastTag", 0);
				String hmNeedPwd = settings.getString("tag", "");
				DBUtils.delHistroyDatas(hmNeedPwd);
				if (historys != null) {
					historys.clear();
				}
				adp.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setContentView(view);
		mDialog.show();

	}
	/**
	 * 获取当前日期时间
	 */
	private String getTime(){
		return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}
	/**
	 * 刷新操作
	 * */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Written on the background thread and read in onPostExecute. The task framework runs
		 * onPostExecute after doInBackground finishes, so the UI thread sees the loaded value.
		 */
		private ArrayList<String> loaded = null;

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				SharedPreferences settings = mContext.getSharedPreferences("LastTag", 0);
				String hmNeedPwd = settings.getString("tag", "");
				// Loads the new list; the adapter's list is replaced and redrawn in onPostExecute
				// on the UI thread.
				loaded = DBUtils.getHistroyDatas(hmNeedPwd);
				// The pause comes on top of the load time. An interrupt only cuts the pause short
				// and keeps what was already loaded.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// onPostExecute ignores this returned array and takes the list from loaded instead.
			if (loaded == null || loaded.size() == 0) {
				return null;
			} else {
				String[] hms = new String[loaded.size()];
				return loaded.toArray(hms);
			}
		}
		@Override
		protected void onPostExecute(String[] result) {
			// The list is replaced even when loaded is null or empty, which leaves the adapter
			// with no rows. onRefreshComplete ends the pull indicator either way.
			historys = loaded;
			adp.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	}
}
