/*
 * Shows one device's lock records, fetched through the anychatUtil singleton. onCreate reads the
 * device id and type from the intent, builds the views, then uses the type string to pick an
 * adapter and one of three request methods. Every request fills the shared anychatUtil lockRecords
 * list, which the adapter reads in place. Callbacks post messages to handler, which stops the
 * progress animation and redraws the list. Only type "2005" pages its records, by pulling down to
 * restart and pulling up for the next part while isMore holds.
 */
package com.peldarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.ILoadingLayout;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.alvovo.other.RequestIotDevice;
import com.ixroto.activity.R;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.ToastUtils;
import com.ixroto.util.anychatUtil;

public class LockRecordActivity extends Activity implements View.OnClickListener {

    private ImageView image_lock_back;
    private TextView tv_lock_title, tv_query_result;
    private LinearLayout layout_content;
    private PullToRefreshListView recordListView;
    private ImageView progress;
    private AnimationDrawable anim;
    private LockRecordAdapter adapter;
    private String deviceType;
    private ILoadingLayout startLayout, endLayout;
    /**
     * True when the last part request added records; onPullUpToRefresh reads it to choose between
     * asking for the next part and showing the no-more labels.
     */
    private boolean isMore;

    private static final String TAG = "LockRecordActivity";

    /**
     * Message codes: what 1 with arg1 6 is a failure whose obj holds the text to show; what 2 with
     * arg1 6 is a success; what 7 only toasts that there is no more data. Every message, whatever
     * its code, ends in stopProgress and notifyDataSetChanged, so posting any message also redraws
     * the list on the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 6) {
                        MyLog.i(TAG, "查询失败");
                        BaseMethod.showToast((String) msg.obj, getApplicationContext());
                        // Set before stopProgress runs, so the failure text is already in place
                        // when stopProgress makes tv_query_result visible.
                        tv_query_result.setText((String) msg.obj);
                    }
                    break;

                case 2:
                    if (msg.arg1 == 6) {
                        MyLog.i(TAG, "查询成功！");
                    }
                    break;
                case 7:
                    ToastUtils.showToast(LockRecordActivity.this, R.string.str_no_more_data);
                    break;

                default:
                    break;
            }
            stopProgress();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Passed to every sendRequest to say which device the records come from.
     */
    private int deviceId;
    /**
     * Part number most recently asked for in paged mode; pull-down resets it to 0 and pull-up
     * advances it.
     */
    private int index = 0;
    /**
     * Static, so one value is shared by every instance of this activity; callbacks set it before
     * posting their message, and stopProgress reads it to choose between content and error text.
     */
    private static boolean isQuerySucceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_record);
        // The extras must be present; Bundle.getInt gives 0 and getString gives null when a key is
        // missing.
        deviceId = getIntent().getExtras().getInt("id");
        deviceType = getIntent().getExtras().getString("deviceType");
        initView();
        initData();
    }

    /**
     * The first chain only builds the adapter, and the second picks the request. For "2005", the
     * adapter comes from the first chain's else-if branch, but records are fetched part by part
     * from index 0. The adapter holds the same lockRecords list object that the requests clear and
     * fill, so a notifyDataSetChanged is enough to show new data.
     */
    private void initData() {
        if ("1703".equals(deviceType) || "17031".equals(deviceType)) {
            adapter = new LockRecordAdapter(this, anychatUtil.getInstance().lockRecords, deviceType);
        } else if ("17032".equals(deviceType) || "17059".equals(deviceType) || "17058".equals(deviceType)
                || "1807".equals(deviceType) || "1810".equals(deviceType) || "17033".equals(deviceType) || "18072".equals(deviceType)
                || "15067".equals(deviceType) || "1710".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)) {
            adapter = new LockRecordAdapter(this, anychatUtil.getInstance().lockRecords, deviceType);
        }
        recordListView.setAdapter(adapter);
        if ("1703".equals(deviceType) || "17031".equals(deviceType)) {
            requestData();
        } else if ("17032".equals(deviceType) || "17059".equals(deviceType) || "17058".equals(deviceType)
                || "1807".equals(deviceType) || "1810".equals(deviceType) || "17033".equals(deviceType) || "18072".equals(deviceType)
                || "15067".equals(deviceType) || "1710".equals(deviceType) || "15066".equals(deviceType)) {
            requestDataHY();
        } else if ("2005".equals(deviceType)) {
            requestByPartLockRecord(index);
        }
    }

    /**
     * 分段查询门锁
     */
    private void requestByPartLockRecord(final int index) {
        byte[] request = RequestIotDevice.requestByPartLockRecord(index);
        startProgress();
        // Part 0 starts a fresh list; any later part appends to the records already held.
        if (index == 0) {
            anychatUtil.getInstance().lockRecords.clear();
        }
        // Count taken before sending, so onSuccess can tell whether this part added anything.
        // Example: 20 records before and still 20 after sets isMore false.
        final int mDataSize = anychatUtil.getInstance().lockRecords.size();
        anychatUtil.getInstance().sendRequest(deviceId, request, new anychatUtil.AnychatIotCallback() {

            @Override
            public void onSuccess(String source, String callBack) {
                if ("LockRecordbyPart".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录成功");
                    isQuerySucceed = true;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 6;
                    msg.what = 2;
                    handler.sendMessage(msg);
                    if (mDataSize == anychatUtil.getInstance().lockRecords.size()) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    MyLog.i(TAG, "anychatUtil.getInstance().lockRecords.size()=="
                            + anychatUtil.getInstance().lockRecords.size());
                    // Redraws here as well as in handler, so the new rows are in the list before
                    // the scroll below runs.
                    adapter.notifyDataSetChanged();
                    if (recordListView != null) {
                        recordListView.onRefreshComplete();
                        ((ListView) recordListView.getRefreshableView()).smoothScrollToPosition(index*10+1);
                    }
                }
            }

            @Override
            public void OnFail(String source, String callBack) {
                if ("LockRecordbyPart".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录失败");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_faile"));
                    handler.sendMessage(msg);
                    // A timeout below leaves isMore as it was and steps index back, so the
                    // next pull-up asks for the same part again.
                    isMore = false;
                    if (recordListView != null) {
                        recordListView.onRefreshComplete();
                    }
                } else if ("timeout".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录超时");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_outime"));
                    handler.sendMessage(msg);
                    // The timeout comes on the timer's thread.
                    runOnUiThread(() -> {
                        // Compares the field with the index this request captured. If a pull-down
                        // has since reset the field to 0, or a newer pull-up has moved it, this
                        // late timeout leaves it alone. Part 0 is never stepped below zero.
                        if (LockRecordActivity.this.index == index && index > 0) {
                            LockRecordActivity.this.index = index - 1;
                        }
                        if (recordListView != null) {
                            recordListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the whole record list in one request: it clears the list first and relies on handler
     * to redraw it. A "LockRecordHY" callback marks the answer to this request, and "timeout"
     * posts the same failure code with different text.
     */
    private void requestDataHY() {
        byte[] request = RequestIotDevice.requestLockRecordYH();
        startProgress();
        anychatUtil.getInstance().lockRecords.clear();
        anychatUtil.getInstance().sendRequest(deviceId, request, new anychatUtil.AnychatIotCallback() {

            @Override
            public void onSuccess(String source, String callBack) {
                if ("LockRecordHY".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录成功");
                    isQuerySucceed = true;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 6;
                    msg.what = 2;
                    handler.sendMessage(msg);

                }
            }

            @Override
            public void OnFail(String source, String callBack) {
                if ("LockRecordHY".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录失败");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_faile"));
                    handler.sendMessage(msg);
                } else if ("timeout".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录超时");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_outime"));
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Same shape as requestDataHY, but with its own request bytes and "LockRecord" as the callback
     * name that marks the answer.
     */
    private void requestData() {
        byte[] request = RequestIotDevice.requestLockRecord();
        startProgress();
        anychatUtil.getInstance().lockRecords.clear();
        anychatUtil.getInstance().sendRequest(deviceId, request, new anychatUtil.AnychatIotCallback() {

            @Override
            public void onSuccess(String source, String callBack) {
                if ("LockRecord".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录成功");
                    isQuerySucceed = true;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 6;
                    msg.what = 2;
                    handler.sendMessage(msg);

                }
            }

            @Override
            public void OnFail(String source, String callBack) {
                if ("LockRecord".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录失败");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_faile"));
                    handler.sendMessage(msg);
                } else if ("timeout".equals(callBack)) {
                    MyLog.i(TAG, "请求门锁记录超时");
                    isQuerySucceed = false;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 6;
                    msg.obj = getString(MResource.getIdByName("R.string.str_request_data_outime"));
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void initView() {
        tv_lock_title = (TextView) findViewById(R.id.tv_lock_title);
        // Only "2005" gets the other title string.
        if (!"2005".equals(deviceType)) {
            tv_lock_title.setText(R.string.str_lock_record_title);
        } else {
            tv_lock_title.setText(R.string.str_lock_record);
        }
        tv_query_result = (TextView) findViewById(R.id.tv_query_result);
        tv_query_result.setVisibility(View.GONE);
        layout_content = (LinearLayout) findViewById(R.id.layout_content_lock);
        progress = (ImageView) findViewById(MResource.getIdByName("R.id.progress_lock"));
        // The progress view's background must be an AnimationDrawable or this cast throws
        // ClassCastException. startProgress and stopProgress key everything off its running state.
        anim = (AnimationDrawable) progress.getBackground();
        image_lock_back = (ImageView) findViewById(MResource.getIdByName("R.id.image_lock_back"));
        image_lock_back.setOnClickListener(this);
        recordListView = (PullToRefreshListView) findViewById(R.id.list_lock_record);
        if ("2005".equals(deviceType)) {
            // Pulling is turned on only for the paged type; other types load once in initData.
            recordListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            recordListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // (true, false) gives the header shown when pulling down; (false, true) below gives the
        // footer shown when pulling up.
        startLayout = recordListView.getLoadingLayoutProxy(true, false);
        startLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        startLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        startLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        endLayout = recordListView.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel(getString(R.string.pull_to_refresh_up_label));
        endLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        endLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

        recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting from part 0 and clearing here means requestByPartLockRecord's own
                // clear for index 0 finds the list already empty.
                index = 0;
                anychatUtil.getInstance().lockRecords.clear();
                isMore = true;

                // Restores the footer labels, which an earlier pull-up may have switched to the
                // no-more text.
                endLayout.setPullLabel(getString(R.string.pull_to_refresh_up_label));
                endLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
                endLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

                requestByPartLockRecord(index);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isMore) {
                    endLayout.setPullLabel(getString(R.string.pull_to_refresh_no_more));
                    endLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_no_more));
                    endLayout.setReleaseLabel(getString(R.string.pull_to_refresh_no_more));

                    // Closes the footer one second later, so the no-more label stays on screen
                    // until then.
                    recordListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordListView.onRefreshComplete();
                        }
                    }, 1000);
                    // Message 7 toasts and also runs stopProgress, which does nothing when no
                    // animation is running.
                    handler.sendEmptyMessage(7);
                } else {
                    endLayout.setPullLabel(getString(R.string.pull_to_refresh_up_label));
                    endLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
                    endLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

                    // Advances before requesting, so index names the part asked for; a timeout
                    // steps it back.
                    index++;
                    requestByPartLockRecord(index);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Compares against the id looked up by the same name used when the click listener was set.
        if (v.getId() == MResource.getIdByName("R.id.image_lock_back")) {
            this.finish();
        }
    }

    /**
     * The running check makes repeated calls harmless, since an animation already showing is not
     * restarted and the content is not hidden twice.
     */
    private void startProgress() {
        if (!anim.isRunning()) {
            layout_content.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    /**
     * Acts only while the animation runs, so the first message after a request decides what is
     * shown. Later messages, such as code 7, leave the views as they are. Example: a success shows
     * layout_content, while a failure or timeout shows tv_query_result instead.
     */
    private void stopProgress() {
        if (anim.isRunning()) {
            anim.stop();
            progress.setVisibility(View.GONE);
            if (isQuerySucceed) {
                layout_content.setVisibility(View.VISIBLE);
                tv_query_result.setVisibility(View.GONE);
            } else {
                layout_content.setVisibility(View.GONE);
                tv_query_result.setVisibility(View.VISIBLE);
            }
        }
    }
}
