/*
 * Shows stored temporary-password history in a pull-to-refresh list, loading one page at a time
 * from DBUtils on a background task and appending it to the list. onCreateView resets the static
 * list and page index, binds the adapter to that list, starts the first load and, when hosted by
 * LockInterimPwActivity, registers a callback that empties both the list and the stored history.
 * Pulling down cancels any running load, resets to page 0 and reloads. Pulling up moves the index
 * forward and appends the next page. The list, page index and isMore flag are static and so are
 * shared by every instance, and the adapter decides which rows to show from the device type set
 * through setDeviceType.
 */
package com.peldarel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.R;
import com.ixroto.util.DBUtils;
import com.ixroto.util.MyLog;

import java.util.ArrayList;

/**
 * 临时密码历史
 *
 */


public class HistoryInterimPwFragment extends Fragment {

    private static final String TAG = "HistoryInterimPwFragment";
    /**
     * Lazily created by getInstance and kept in a static field, so every caller after the first
     * gets the same fragment object.
     */
    private static HistoryInterimPwFragment historyPwFragment;
    private PullToRefreshListView list_interim_history;
    /**
     * Replaced with a fresh list on every onCreateView and then cleared in place on pull-down, so
     * the adapter, which holds the same list object, always sees the current contents.
     */
    public static ArrayList<InterimPwHistory> mData;
    public HistoryAdp adp;
    /**
     * Page number shared by the pull handlers and GetDataTask. It is reset to 0 by initData and
     * pull-down, raised by one on each pull-up, and read by each task when it is constructed.
     */
    private static int index=0;
    /**
     * Set by the last finished load (true when it returned rows). Pull-up reads it only to pick
     * its labels.
     */
    private static boolean isMore = false;
    private int deviceId;
    private String deviceType;
    private GetDataTask loadTask;

    public static HistoryInterimPwFragment getInstance() {
        // Creates the fragment on the first call only, so setDeviceId and setDeviceType values
        // stay with the one shared object.
        if (historyPwFragment == null) {
            historyPwFragment = new HistoryInterimPwFragment();
        }
        return historyPwFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_interim_pw, container, false);
        list_interim_history = (PullToRefreshListView) view.findViewById(R.id.list_interim_history);
        // initData must run before initList because the adapter takes the list reference when it
        // is constructed. In the other order the adapter would be bound to the previous list or to
        // null.
        initData();
        initList();
        // The first task captures index 0, just set by initData, so the list opens on the first
        // page.
        loadTask = new GetDataTask();
        loadTask.execute();
        // The clear callback exists only under LockInterimPwActivity. It empties the in-memory
        // list, redraws, then deletes the stored history. The null checks skip all of it if the
        // list or adapter is not set up.
        if (getActivity() instanceof LockInterimPwActivity){
            ((LockInterimPwActivity)getActivity()).setClearCallback(new LockInterimPwActivity.ClearCallback() {
                @Override
                public void clear() {
                    if (mData != null && adp != null) {
                        mData.clear();
                        adp.notifyDataSetChanged();
                        DBUtils.clearInterimPwHistory();
                    }
                }
            });
        }
        return view;
    }

    private void initData(){
        mData = new ArrayList<>();
        index = 0;
    }

    /**
     * Inserts 30 sample entries, named with suffixes 0 to 29 and sharing one password, count,
     * duration and time, into the database through DBUtils.
     */
    private void testData() {
        for (int i = 0; i < 30; i++) {
            InterimPwHistory history = new InterimPwHistory();
            history.setName("临时密码" + i);
            history.setDuration(10);
            history.setInterimPw("123456");
            history.setValidCount(2);
            history.setTime("2018-03-23 17:17:00");
            DBUtils.addInterimPwHistory(history);
        }
    }


    private void initList(){
        // BOTH enables the pull-down gesture for reloading and the pull-up gesture for loading the
        // next page.
        list_interim_history.setMode(PullToRefreshBase.Mode.BOTH);
        list_interim_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //大概是刷新列表的时间
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // AsyncTask.cancel(false) lets a running query finish but then skips
                // onPostExecute, so a page from the old load is never appended to the list cleared
                // below.
                if (loadTask != null) {
                    loadTask.cancel(false);
                }
                // index is reset before the new task is constructed because the task copies index
                // when it is created.
                index = 0;
                mData.clear();
                adp.notifyDataSetChanged();
                isMore = false;
                refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
                refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

                loadTask = new GetDataTask();
                loadTask.execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //大概是刷新列表的时间
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // When the last load came back empty, the refreshing and release labels show the
                // no-more text. A load is still started afterwards.
                if(!isMore) {
                    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_up_label));
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_no_more_label));
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_no_more_label));
                }else{
                    refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_up_label));
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
                    refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
                }

                // Incremented before the task is constructed so the task copies the next page:
                // from index 0 one pull-up loads page 1. The increment happens even after an empty
                // page, so pulling again after an empty page 2 asks for page 3.
                index++;
                loadTask = new GetDataTask();
                loadTask.execute();
            }
        });

        // The pull-to-refresh view wraps a plain ListView. The context menu and adapter are
        // attached to that inner view.
        ListView mList = list_interim_history.getRefreshableView();
        registerForContextMenu(mList);
        adp = new HistoryAdp(getActivity(), mData);
        mList.setAdapter(adp);
    }

    /**
     * 设置设备ID
     *
     * @param deviceId
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }

    /**
     * 更新数据
     */
    public void notifyDataSetChanged() {
        // Guarded because this can be called before onCreateView has created the adapter.
        if (adp != null) {
            adp.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the shared history list, with one row layout per entry and field visibility
     * chosen by deviceType.
     */
    private class HistoryAdp extends BaseAdapter {

        private Context mContext = null;
        private ArrayList<InterimPwHistory> mLists = null;

        public HistoryAdp(Context context, ArrayList<InterimPwHistory> lists) {
            this.mContext = context;
            this.mLists = lists;
        }

        @Override
        public int getCount() {
            if (mLists != null) {
                return mLists.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list or the position is at or past its end.
            if (mLists != null && position < mLists.size()) {
                return mLists.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id no longer matches the same entry after the list
            // is cleared or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder = null;
            // Inflates a row and looks up its views only when no recycled row is passed in. It
            // stores them in a holder on the row's tag, and recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_interim_history_list, null);
                holder = new MyHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_interim_pw_name);
                holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_interim_pw_duration);
                holder.tv_pw = (TextView) convertView.findViewById(R.id.tv_interim_pw);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_interim_pw_validcount);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_interim_pw_time);
                holder.tv_starttime = (TextView) convertView.findViewById(R.id.tv_interim_pw_starttime);
                holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_interim_pw_endtime);
                holder.tv_name_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_name_tips);
                holder.tv_duration_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_duration_tips);
                holder.tv_pw_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_tips);
                holder.tv_count_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_validcount_tips);
                holder.tv_time_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_time_tips);
                holder.tv_starttime_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_starttime_tips);
                holder.tv_endtime_tips = (TextView) convertView.findViewById(R.id.tv_interim_pw_endtime_tips);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            // Positions are read from mLists without a check, relying on the list view asking only
            // for positions below getCount.
            holder.tv_name.setText(mLists.get(position).getName());
            // Duration and count are shown with a unit string appended, so a duration of 10 shows
            // as 10 followed by the minutes string.
            holder.tv_duration.setText(mLists.get(position).getDuration() + getString(R.string.str_interim_min));
            holder.tv_count.setText(mLists.get(position).getValidCount() + getString(R.string.str_interim_ci));
            holder.tv_pw.setText(mLists.get(position).getInterimPw());
            holder.tv_time.setText(mLists.get(position).getTime());
            holder.tv_starttime.setText(mLists.get(position).getStartTime());
            holder.tv_endtime.setText(mLists.get(position).getEndTiem());

            // Device types 1703, 17031, 1710, 15066 and 2005 show count and duration and hide
            // start and end time. Any type matching no branch, null included, changes no
            // visibility, so a recycled row keeps what its last binding set.
            if("1703".equals(deviceType) || "17031".equals(deviceType) || "1710".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)){
                holder.tv_count.setVisibility(View.VISIBLE);
                holder.tv_duration.setVisibility(View.VISIBLE);
                holder.tv_count_tips.setVisibility(View.VISIBLE);
                holder.tv_duration_tips.setVisibility(View.VISIBLE);
                holder.tv_starttime.setVisibility(View.GONE);
                holder.tv_starttime_tips.setVisibility(View.GONE);
                holder.tv_endtime.setVisibility(View.GONE);
                holder.tv_endtime_tips.setVisibility(View.GONE);
            }else if("17032".equals(deviceType) || "17059".equals(deviceType)){
                holder.tv_count.setVisibility(View.GONE);
                holder.tv_duration.setVisibility(View.GONE);
                holder.tv_count_tips.setVisibility(View.GONE);
                holder.tv_duration_tips.setVisibility(View.GONE);
                holder.tv_starttime.setVisibility(View.GONE);
                holder.tv_starttime_tips.setVisibility(View.GONE);
                holder.tv_endtime.setVisibility(View.GONE);
                holder.tv_endtime_tips.setVisibility(View.GONE);
            }else if("17058".equals(deviceType) || "1807".equals(deviceType) || "18072".equals(deviceType)){
                holder.tv_count.setVisibility(View.GONE);
                holder.tv_count_tips.setVisibility(View.GONE);
                holder.tv_starttime.setVisibility(View.GONE);
                holder.tv_starttime_tips.setVisibility(View.GONE);
                holder.tv_endtime.setVisibility(View.GONE);
                holder.tv_endtime_tips.setVisibility(View.GONE);
            }else if("17033".equals(deviceType)){
                holder.tv_count.setVisibility(View.GONE);
                holder.tv_count_tips.setVisibility(View.GONE);
                holder.tv_starttime.setVisibility(View.GONE);
                holder.tv_starttime_tips.setVisibility(View.GONE);
                holder.tv_endtime.setVisibility(View.GONE);
                holder.tv_endtime_tips.setVisibility(View.GONE);
            }else if("15067".equals(deviceType)){
                holder.tv_duration_tips.setVisibility(View.GONE);
                holder.tv_duration.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.GONE);
                holder.tv_count_tips.setVisibility(View.GONE);
                holder.tv_starttime.setVisibility(View.VISIBLE);
                holder.tv_starttime_tips.setVisibility(View.VISIBLE);
                holder.tv_endtime.setVisibility(View.VISIBLE);
                holder.tv_endtime_tips.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Holds a row's value views and their label views so getView can refill a recycled row without
     * looking them up again.
     */
    private class MyHolder {
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_pw;
        public TextView tv_starttime;
        public TextView tv_endtime;
        public TextView tv_duration;
        public TextView tv_count;
        public TextView tv_name_tips;
        public TextView tv_time_tips;
        public TextView tv_pw_tips;
        public TextView tv_starttime_tips;
        public TextView tv_endtime_tips;
        public TextView tv_duration_tips;
        public TextView tv_count_tips;
    }

    /**
     * Loads one page of history from DBUtils off the main thread and appends it to the shared list
     * on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<InterimPwHistory>> {

        /**
         * If a pull-up sets index to 1 and builds this task, it loads page 1 even if a pull-down
         * resets index to 0 before it runs.
         */
        private final int page = index;

        @Override
        protected ArrayList<InterimPwHistory> doInBackground(Void... params) {
            // This runs off the main thread and uses the index taken when the task was created.
            // A non-empty page sets isMore and an empty one clears it, on the main thread.
            return DBUtils.queryInterimPwHistory(page);
        }

        @Override
        protected void onPostExecute(ArrayList<InterimPwHistory> newData) {


            // Any non-empty page marks that more may follow, and an empty page tells the next
            // pull-up to show the no-more labels.
            isMore = newData.size() != 0;
            // Call onRefreshComplete when the list has been refreshed.
            mData.addAll(newData);

            // 停留0.5秒再显示数据
            try {
                // onPostExecute runs on the main thread, so this sleep holds the interface for 500
                // ms before the list is redrawn.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MyLog.i(TAG, "mData.size()==" + newData.size());
            adp.notifyDataSetChanged();
            // After ending the refresh animation, the list selects row index*10 + 1 using the
            // current static index, not this task's page. With index 2 it selects row 21.
            if(list_interim_history != null){
                list_interim_history.onRefreshComplete();
                ((ListView)list_interim_history.getRefreshableView()).setSelection(index*10 + 1);
            }
        }
    }
}
