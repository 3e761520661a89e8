/*
 * Runs the home screen: a pull-to-refresh device list backed by a shared adapter, a rotating
 * poster banner, the door-opening actions, and dialogs for a device's Wi-Fi, motion alarm, email,
 * phone and GPS settings. Each setting follows one path: a requestGet method or a dialog's OK
 * button calls waitingForRsp, which records the awaited reply type and shows a progress dialog,
 * and then asks the anychatUtil singleton to send the command. The reply comes back through
 * result, which checks it against the awaited type and posts a message to mHandler; the handler
 * closes the progress dialog and opens the matching dialog or shows a toast. The user list is
 * fetched on a worker thread by requstUserList and shown by userListDialog once the handler gets
 * the success message. Callbacks are registered in onResume and cleared in onPause, and the poster
 * loop only runs between those two calls.
 */
package com.smarthome.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.ixroto.activity.DoorLockActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.R;
import com.ixroto.activity.ShopActivity;
import com.ixroto.adapter.deviceUserAdapter;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives battery, command-reply and lock-state callbacks from the anychatUtil singleton, but
 * only while this instance is resumed.
 */
public class MainHomeFragment extends Fragment implements anychatUtil.BatteryCallback, anychatUtil.Em1907Callback,
        anychatUtil.LockStateCallback
{
    private PullToRefreshListView mListView;

    /**
     * Static, so one adapter is shared by every instance and by outside code, and initAdapter
     * replaces it each time the view is created. The handler reaches into its dialog and holder
     * fields during fingerprint checks, so it must exist before those messages arrive.
     */
    public static deviceUserAdapter mUserAdapter = null;

    /**
     * Set true when a pull-to-refresh starts and false again in onRefreshComplete, so other code
     * can tell whether a refresh is in progress.
     */
    public static boolean isUpdateAnychat = false;
    /**
     * Host activity, cached in onCreate; the pull listeners ask it to refresh the device data.
     */
    private MainFragmentActivity mfActivity;
    private Context mContext;
    /**
     * Device id used by every door-opening path: fingerprint success, the confirm dialog, the
     * password dialog and the lock-screen extra. setDeviceId must be called before any of them
     * runs.
     */
    private int id;
    /**
     * Public so that outside code can post it to mHandler when a refresh ends.
     */
    public final int MSG_REFRESH_OVER = 107;
    private final int MSG_USERLIST_SUC = 18;
    private final int MSG_USERLIST_FAIL = 19;
    private final int MSG_OPEN_DOOR_FAIL = 20;
    private static String TAG = "MainHomeFragment";
    /**
     * Filled by the worker thread in requstUserList and read by userListDialog on the handler's
     * thread.
     */
    private ArrayList<User> userLists;
    /**
     * Counts rejected fingerprint attempts in a row; it is reset to zero on a success and when it
     * reaches three.
     */
    private int fingerTouchCount;
	/**
	 * Self-rescheduling poster tick: each handling posts the next one, so it keeps cycling until
	 * onPause removes it.
	 */
	private final int MSG_UPDATE_POSTER = 1;

	private final int MSG_MOVE_ALARM_SET_SUC = 200;
	private final int MSG_MOVE_ALARM_SET_FAIL = 201;
    private final int MSG_MOVE_ALARM_GET_SUC = 202;
    private final int MSG_MOVE_ALARM_GET_FAIL = 203;
    private final int MSG_WIFI_GET_SUC = 204;
    private final int MSG_WIFI_GET_FAIL = 205;
    private final int MSG_WIFI_SET_SUC = 206;
    private final int MSG_WIFI_SET_FAIL = 207;
    private final int MSG_EMAIL_GET_SUC = 208;
    private final int MSG_EMAIL_GET_FAIL = 209;
    private final int MSG_EMAIL_SET_SUC = 210;
    private final int MSG_EMAIL_SET_FAIL = 211;
    private final int MSG_PHONE_GET_SUC = 212;
    private final int MSG_PHONE_GET_FAIL = 213;
    private final int MSG_PHONE_SET_SUC = 214;
    private final int MSG_PHONE_SET_FAIL = 215;

    private final int MSG_GPS_ENABLE_GET_SUC = 216;
    private final int MSG_GPS_ENABLE_GET_FAIL = 217;
    private final int MSG_GPS_ENABLE_SET_SUC = 218;
    private final int MSG_GPS_ENABLE_SET_FAIL = 219;

    private final int MSG_GPS_DATA_GET_SUC = 220;
    private final int MSG_GPS_DATA_GET_FAIL= 221;

	/**
	 * One progress dialog shared by the user-list request and every settings request;
	 * waitingForRsp reuses it once it exists rather than creating another.
	 */
	public ProgressDialog pd = null;
	private View posterView = null;
	/**
	 * Index into the three poster images, advanced modulo 3 on each tick.
	 */
	private int posterIndex = 0;
	/**
	 * In seconds; it is multiplied by 1000 wherever it is passed to the handler as a delay.
	 */
	private final int POSTER_UPDATE_INTERVAL = 10;
    /**
     * Reply type the fragment is waiting for. result acts only on a reply of this type, and the
     * timeout in waitingForRsp sets it back to null so that a late reply is ignored.
     */
    private String currentTranslateType = null;
    /**
     * Timeout of the current request; each waitingForRsp call cancels it and creates a new one.
     */
    private Timer waitingTimer = null;


    /****
     *
     * 一些常见的功能：锁的开关，锁的报警，WIFI设置等
     *
     */


	private void caculate() {
		// Called for each rejected fingerprint. After three in a row it gives up, closes the
		// adapter's dialog and falls back to the lock screen. Trace: the count goes 1, then 2,
		// then 3; at 3 it resets to 0 and DoorLockActivity starts.
		fingerTouchCount++;
		if (fingerTouchCount == 3) {
			mUserAdapter.dialog.dismiss();
			fingerTouchCount = 0;
			startDoorLockActivity();
		}
	}

	/**
	 * Starts the lock screen in open-lock mode for the current device id. It is launched through
	 * the host activity's startActivityForResult, so the result carrying REQUESTCODE reaches the
	 * activity's onActivityResult, not this fragment's. The same animation resource is used for
	 * both the entering and the exiting transition.
	 */
	private void startDoorLockActivity() {
		Intent intent = new Intent(mContext, DoorLockActivity.class);
		intent.putExtra("id", id);
		intent.putExtra(DoorLockActivity.TYPE, DoorLockActivity.OPEN_LOCK);

		getActivity().startActivityForResult(intent,
				DoorLockActivity.REQUESTCODE);
		getActivity().overridePendingTransition(
				MResource.getIdByName("R.anim.lock_activity_in"),
				MResource.getIdByName("R.anim.lock_activity_in"));
	}

	/**
	 * Created in a field initializer, so the handler is bound to the looper of the thread that
	 * constructs the fragment. Worker threads, the callback methods and result all post here, so
	 * dialogs and toasts are shown on that thread. Every branch that ends a request closes pd
	 * before showing its outcome.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			MyLog.i(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
            // requstUserList sets pd before its worker thread starts, so this check normally
            // passes. The dialog then reads the userLists the worker has just filled.
            case MSG_USERLIST_SUC: {
                if (pd != null) {
                    pd.dismiss();
                    userListDialog();
                }
                break;
            }
            case MSG_USERLIST_FAIL: {
                pd.dismiss();
                BaseMethod.showToast(getString(MResource.getIdByName("R.string.str_request_userlist_faile")),
                        getActivity());
                break;
            }
            case MSG_OPEN_DOOR_FAIL: {
                BaseMethod.showToast(
                        mContext.getString(MResource.getIdByName("R.string.string_opendoor_fail")),
                        getActivity());
                break;
            }
            // fingerprint check: open the lock screen unless arg1 is 5
            case 21: {
                if (msg.arg1 != 5) {
                    // Closes the adapter's fingerprint dialog first so the lock screen does not
                    // open underneath it.
                    mUserAdapter.dialog.dismiss();
                    startDoorLockActivity();
                }
                break;
            }
            // fingerprint not accepted, ask again
            case 22:
            case 24: {
                // Each rejection goes through caculate first, so on the third one the dialog is
                // dismissed and the lock screen launched; the retry prompt is still written to the
                // holder afterwards.
                caculate();
                mUserAdapter.holder.setText(R.id.tx_fingerprint,
                        getString(R.string.new_fingerprint_enter_fail_again));
                break;
            }
            // fingerprint accepted, open the door
            case 23: {
                // A success clears the failure count, so the next fingerprint session starts again
                // from zero.
                fingerTouchCount = 0;
                mUserAdapter.dialog.dismiss();
                // The singleton gets the application context before the open command.
                // openDoorDialog and openDoorByPwDialog use the same order.
                anychatUtil.getInstance().setContent(getActivity().getApplicationContext());
                anychatUtil.getInstance().openDoorAction(id);
                break;
            }
			/**
			 * 更新刷新UI界面
			 */
            case MSG_REFRESH_OVER: {
                // Also posted by outside code when a refresh finishes. It collapses any slid rows,
                // closes a pending progress dialog and redraws the list.
                if (mUserAdapter != null) {
                    mUserAdapter.resetSlid();
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                mUserAdapter.notifyDataSetChanged();
                break;
            }
            case MSG_MOVE_ALARM_SET_SUC:
            case MSG_WIFI_SET_SUC:
            case MSG_EMAIL_SET_SUC:
            case MSG_PHONE_SET_SUC:
            case MSG_GPS_ENABLE_SET_SUC:
                // Replies to all five kinds of setting share this branch: close the progress
                // dialog and show a generic success toast.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                BaseMethod.showToast(getString(R.string.result_success), getActivity());
                break;
            // A Set request whose reply could not be parsed also lands here, because result's
            // catch posts MSG_MOVE_ALARM_SET_FAIL for any pending type that does not start with
            // "Get".
            case MSG_MOVE_ALARM_SET_FAIL:
            case MSG_WIFI_SET_FAIL:
            case MSG_EMAIL_SET_FAIL:
            case MSG_PHONE_SET_FAIL:
            case MSG_GPS_ENABLE_SET_FAIL: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                BaseMethod.showToast(getString(R.string.result_failure), getActivity());
                break;
            }
            // The bundle keys read here must match those written in result for GetMoveAlarm.
            // anychat_id is carried along so that the dialog's OK sends the new settings to the
            // same device.
            case MSG_MOVE_ALARM_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                boolean isOpend = bundle.getBoolean("move_enable");
                boolean isSendEmail = bundle.getBoolean("isSendEmail");
                boolean isSendSms = bundle.getBoolean("isSendSms");
                boolean iscall = bundle.getBoolean("isCall");
                int anychat_id = bundle.getInt("anychat_id");
                showMoveAlarmDialog(anychat_id, isOpend, isSendEmail, isSendSms,
                        iscall);
                break;
            }
            // All read failures share one toast. result's catch posts MSG_MOVE_ALARM_GET_FAIL for
            // any pending Get request, and that message lands here whatever kind of request was
            // pending.
            case MSG_MOVE_ALARM_GET_FAIL:
            case MSG_WIFI_GET_FAIL:
            case MSG_EMAIL_GET_FAIL:
            case MSG_PHONE_GET_FAIL:
            case MSG_GPS_ENABLE_GET_FAIL:
            case MSG_GPS_DATA_GET_FAIL: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                BaseMethod.showToast(getString(R.string.str_get_data_faile), getActivity());
                break;
            }
            // wifiType is the reply's integer; showWifiSettingDialog subtracts one from it to get
            // a spinner position.
            case MSG_WIFI_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                boolean isOpend = bundle.getBoolean("isOpend");
                String ssid = bundle.getString("ssid");
                String pwd = bundle.getString("password");
                int wifitype = bundle.getInt("wifiType");
                int anychat_id = bundle.getInt("anychat_id");
                showWifiSettingDialog(anychat_id, isOpend, ssid, pwd, wifitype);
                break;
            }
            // The address may be null; showEmailDialog then leaves the field empty.
            case MSG_EMAIL_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                String email = bundle.getString("email");
                int anychat_id = bundle.getInt("anychat_id");
                showEmailDialog(anychat_id, email);
                break;
            }
            // The key is "Phone" with a capital P, the same key result writes; a mismatch would
            // silently give null.
            case MSG_PHONE_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                String phone = bundle.getString("Phone");
                int anychat_id = bundle.getInt("anychat_id");
                showPhoneDialog(anychat_id, phone);
                break;
            }
            // Carries the device's current GPS switch state into the dialog, so the dialog opens
            // showing the stored value.
            case MSG_GPS_ENABLE_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                boolean gpsEnable = bundle.getBoolean("gps_enable");
                int anychat_id = bundle.getInt("anychat_id");
                showGpsEnableDialog(anychat_id, gpsEnable);
                break;
            }
            // The coordinates are carried as raw long values and shown unchanged. anychat_id is in
            // the bundle but is not read here.
            case MSG_GPS_DATA_GET_SUC: {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Bundle bundle = msg.getData();
                long lat = bundle.getLong("latitude");
                long lon = bundle.getLong("longitude");
                showGpsDataDialog(lat, lon);
                break;
            }
            // Rotates the banner. posterIndex goes 0 to 1 (poster2), 1 to 2 (poster3), then 2 to 0
            // (poster1). The next tick is then scheduled 10000 ms later. If posterView is null,
            // nothing is rescheduled and the loop ends.
            case MSG_UPDATE_POSTER: {
                if (posterView != null) {
                    int resId = R.drawable.poster1;
                    posterIndex = ((++posterIndex) % 3);
                    if (posterIndex == 1) {
                        resId = R.drawable.poster2;
                    }
                    else if(posterIndex == 2){
                        resId = R.drawable.poster3;
                    }
                    posterView.setBackground(getResources().getDrawable(resId));
                    sendEmptyMessageDelayed(MSG_UPDATE_POSTER, POSTER_UPDATE_INTERVAL * 1000);
                }
                break;
            }
			default:
				break;
			}
		}
	};

	/**
	 * The host is cast to MainFragmentActivity because the pull listeners call upDateAnychat on
	 * it. Any other host would throw ClassCastException here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mfActivity = (MainFragmentActivity) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// mContext is taken here, so requstUserList and the dialogs that use it need the view to
		// have been created first.
		mContext = getActivity();
		View vv = inflater.inflate(MResource.getIdByName("R.layout.fragment_home_main"), null, false);
		mListView = (PullToRefreshListView) vv.findViewById(MResource
				.getIdByName("R.id.main_home_fragment_list"));
		// posterView must be found before initAdapter runs, since initAdapter resizes it and sets
		// its first image.
		posterView = vv.findViewById(R.id.view_poster);
		if("".length()>0) {
			posterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().startActivity(new Intent(getActivity(), ShopActivity.class));
				}
			});
		}else{
			vv.findViewById(R.id.textview_click).setVisibility(View.GONE);
		}

		// Called last because it needs both mListView and posterView.
		initAdapter();
		return vv;
	}

	/**
	 * Registers this instance for the three callbacks and starts the poster loop, with the first
	 * tick 10 s after resuming.
	 */
	@Override
	public void onResume() {
		super.onResume();
        anychatUtil.getInstance().setBatteryCallback(this);
        anychatUtil.getInstance().setEm1907Callback(this);
        anychatUtil.getInstance().setLockStateCallback(this);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSTER, POSTER_UPDATE_INTERVAL * 1000);
	}

	/**
	 * Clears the callbacks and removes pending poster ticks, so no work touches the view while the
	 * fragment is paused; the next onResume restarts both.
	 */
	@Override
	public void onPause() {
		super.onPause();
        anychatUtil.getInstance().setBatteryCallback(null);
		if (mHandler.hasMessages(MSG_UPDATE_POSTER)) {
			mHandler.removeMessages(MSG_UPDATE_POSTER);
		}
        anychatUtil.getInstance().setEm1907Callback(null);
        anychatUtil.getInstance().setLockStateCallback(null);
	}


	private void initAdapter() {
		// Both pull directions do the same thing: stamp the loading header with the current date
		// and time, set isUpdateAnychat, and ask the activity to refresh. The list keeps spinning
		// until onRefreshComplete is called.
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						System.out.println("onPullDownToRefresh");
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isUpdateAnychat = true;
						mfActivity.upDateAnychat();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isUpdateAnychat = true;
						mfActivity.upDateAnychat();
					}

				});

		// The refreshable view is the plain ListView inside the pull-to-refresh wrapper; the
		// context menu and the adapter are attached to it, not to the wrapper.
		ListView actualListView = mListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// Replaces the shared static adapter; the new one holds a reference to this fragment as
		// well as to the activity.
		mUserAdapter = new deviceUserAdapter(getActivity(),
				MainHomeFragment.this);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Keeps the poster at a 1920:800 ratio to the screen width, with integer division.
        // Example: a width of 1080 gives 1080 * 800 / 1920 = 450 pixels high.
        int posterHeight = screenWidth * 800 / 1920;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) posterView.getLayoutParams();
        params.width = screenWidth;
        params.height = posterHeight;
        posterView.setLayoutParams(params);
        // The first image is poster2, and the first tick shows poster2 again, because posterIndex
        // moves from 0 to 1.
        posterView.setBackground(getResources().getDrawable(R.drawable.poster2));
		actualListView.setAdapter(mUserAdapter);
	}

    /**
     * Called from outside when the refresh started by the pull listeners finishes. It redraws the
     * list, stops the pull indicator and clears isUpdateAnychat.
     */
    public void onRefreshComplete() {
        mUserAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        isUpdateAnychat = false;
    }


	/**
	 * Asks for confirmation before opening. Only OK sends the open command for the current id;
	 * cancel does nothing.
	 */
	public void openDoorDialog() {

		BaseMethod.createDialog(getContext(),
				MResource.getIdByName("R.string.string_open_door_check"),new BaseMethod.DialogPerform() {
					@Override
					public void ok() {
                        anychatUtil.getInstance().setContent(getActivity().getApplicationContext());
                        anychatUtil.getInstance().openDoorAction(id);
					}

					@Override
					public void cancel() {

					}
				});
	}



    /**
     * Shows a text-input dialog and sends the typed text, as entered, as the lock password for the
     * current id.
     */
    public void openDoorByPwDialog() {

        BaseMethod.createEidtDialog(getContext(),getContext().getString(R.string.str_lock_pw_iniput_tip),getContext().getString(R.string.str_lock_pw_tiele),new BaseMethod.DialogEditPerform() {
            @Override
            public void ok(String content) {
                anychatUtil.getInstance().setContent(getActivity().getApplicationContext());
                anychatUtil.getInstance().openDoorByPw(id, content);
            }

            @Override
            public void cancel() {

            }
        });


    }

    /**
     * Fetches the device's user list. The progress dialog is shown on the calling thread before
     * the worker starts. The worker only reports back through handler messages, so all UI work
     * happens in the handler.
     */
    public void requstUserList(final String deviceId, final String deviceVer) {
        MyLog.i(TAG, "deviceId=" + deviceId + "  deviceVer=" + deviceVer);
        pd = ProgressDialog.show(mContext, null,
                getString(MResource.getIdByName("R.string.waiting")));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // With an empty deviceId no request is made, result stays null and a failure is
                // posted.
                if (!"".equals(deviceId)) {
                    // The query begins with "?&", so an empty first parameter comes before imei
                    // and version.
                    result = Utils.sendGetResquest(mContext, "/app/user?"
                            + "&imei=" + deviceId + "&version="
                            + deviceVer);
                }
                MyLog.i(TAG, "获取设备设置参数返回json----" + result);
                if (result != null) {
                    // Any reply that contains "failure" anywhere is treated as an error before
                    // JSON parsing is tried.
                    if (result.contains("failure")) {
                        MyLog.e(TAG, "获取设备参数失败，设置参数返回json" + result);

                        mHandler.sendEmptyMessage(MSG_USERLIST_FAIL);
                    } else {
                        try {
                            JSONArray array = new JSONArray(result);

                            // Each array element must be an object with id, name, city and mobile.
                            // If one key is missing, a JSONException is thrown and the whole
                            // request fails, even for users that were already parsed.
                            userLists = new ArrayList<User>();
                            // 获取用户列表数据
                            for(int i=0 ; i<array.length() ;i++){
                                User user = new User();
                                JSONObject user_json = array.getJSONObject(i);

                                // This local id shadows the field; only the User object receives
                                // it, and the device id is left unchanged.
                                int id = user_json.getInt("id");
                                String name = user_json.getString("name");
                                String city = user_json.getString("city");
                                String mobile = user_json.getString("mobile");

                                user.setId(id);
                                user.setName(name);
                                user.setCity(city);
                                user.setMobile(mobile);
                                userLists.add(user);
                            }


                            mHandler.sendEmptyMessage(MSG_USERLIST_SUC);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyLog.e(TAG, "获取设备参数失败，设置参数返回json" + result);

                            mHandler.sendEmptyMessage(MSG_USERLIST_FAIL);
                        }

                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_USERLIST_FAIL);
                }
            }
        }).start();
    }

    /**
     * Shows the fetched users' mobile numbers in a fixed five-row dialog, with the layout variant
     * chosen by right-to-left mode. Tapping outside the dialog or pressing cancel closes it.
     */
    private void userListDialog() {

        final Dialog mDialog = new Dialog(mContext, MResource.getIdByName("R.style.CommonDialog"));
        mDialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogview = null;
        if (Utils.isRightToLeftMode()) {
			dialogview = inflater
					.inflate(
							MResource
									.getIdByName("R.layout.dialog_list_5items_rightmode"),
							null);
        } else {
			dialogview = inflater.inflate(
					MResource.getIdByName("R.layout.dialog_list_5items"), null);
        }
        TextView textView_title = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview_title"));
        textView_title.setText(getString(MResource
				.getIdByName("R.string.str_user_lists")));
        TextView textView1 = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview1"));
		TextView textView2 = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview2"));
		TextView textView3 = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview3"));
		TextView textView4 = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview4"));
		TextView textView5 = (TextView) dialogview
				.findViewById(MResource.getIdByName("R.id.textview5"));

		Button btn_cancle = (Button) dialogview
				.findViewById(MResource.getIdByName("R.id.btn_cancel"));
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                mDialog.dismiss();
			}
		});

        LinearLayout linear_mobile1 = (LinearLayout) dialogview
                .findViewById(MResource.getIdByName("R.id.layout_1"));
        LinearLayout linear_mobile2 = (LinearLayout) dialogview
                .findViewById(MResource.getIdByName("R.id.layout_2"));
        LinearLayout linear_mobile3 = (LinearLayout) dialogview
                .findViewById(MResource.getIdByName("R.id.layout_3"));
        LinearLayout linear_mobile4 = (LinearLayout) dialogview
                .findViewById(MResource.getIdByName("R.id.layout_4"));
        LinearLayout linear_mobile5 = (LinearLayout) dialogview
                .findViewById(MResource.getIdByName("R.id.layout_5"));

        ArrayList<LinearLayout> linearLists = new ArrayList<LinearLayout>();
        linearLists.add(linear_mobile1);
        linearLists.add(linear_mobile2);
        linearLists.add(linear_mobile3);
        linearLists.add(linear_mobile4);
        linearLists.add(linear_mobile5);

        // Every row starts hidden, so only the rows filled below become visible. Example: with 3
        // users, rows 1 to 3 show and rows 4 and 5 stay hidden.
        linear_mobile1.setVisibility(View.GONE);
        linear_mobile2.setVisibility(View.GONE);
        linear_mobile3.setVisibility(View.GONE);
        linear_mobile4.setVisibility(View.GONE);
        linear_mobile5.setVisibility(View.GONE);


        ArrayList<TextView> listViews = new ArrayList<TextView>();
        listViews.add(textView1);
        listViews.add(textView2);
        listViews.add(textView3);
        listViews.add(textView4);
        listViews.add(textView5);


        int i = 0;
        // A null list, as before any successful fetch, gives a dialog with a title and no rows.
        if(userLists != null){

            // Rows are matched to users by index. Users beyond the five rows the layout provides
            // are not shown.
            for( ; i<userLists.size() && i<linearLists.size();i++){
                LinearLayout linear = linearLists.get(i);
                linear.setVisibility(View.VISIBLE);
                listViews.get(i).setText(userLists.get(i).getMobile());
            }

        }

		mDialog.setContentView(dialogview);

		// show
		mDialog.show();
	}


	/**
	 * Asks the control center to refresh its online friend data before redrawing. Does nothing
	 * until initAdapter has created the adapter.
	 */
	public void notifyUserAdapter() {
		if(mUserAdapter != null) {
			ControlCenter.getControlCenter().getOnlineFriendDatas();
			mUserAdapter.notifyDataSetChanged();
		}
    }

	public void notifyAnychatClose() {
		if (mUserAdapter != null) {
			mUserAdapter.notifyDataSetChanged();
		}
	}

	public void notifyBatteryChange(){

		if (mUserAdapter != null) {
			mUserAdapter.notifyDataSetChanged();
		}

	}

	public int getDeviceId() {
		return id;
	}

	public void setDeviceId(int id) {
		this.id = id;
	}

	/**
	 * Fills the Wi-Fi dialog from the reply and, on OK, sends the edited values back for the same
	 * anychat_id. Views not found in the layout are skipped while filling.
	 */
	private void showWifiSettingDialog(final int anychat_id, boolean isOpend, String ssid, String psd, final int wifiType){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_wifi_config, null);


		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final CheckBox enableCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_enable);
		final EditText ssidEditText = (EditText)dialogView.findViewById(R.id.edittext_ssid);
		final EditText psdEditText = (EditText)dialogView.findViewById(R.id.edittext_psd);
		final Spinner typeSpinner = (Spinner)dialogView.findViewById(R.id.spinner_type);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);
		Button mCancel = (Button) dialogView.findViewById(R.id.btn_cancle);

		if(enableCheckBox != null){
			if(isOpend){
				enableCheckBox.setChecked(true);
			}else{
				enableCheckBox.setChecked(false);
			}
		}
		if(ssidEditText != null){
			if(ssid != null){
				ssidEditText.setText(ssid);
			}else{
				ssidEditText.setText("");
			}
		}
		if(psdEditText != null){
			if(psd != null){
				psdEditText.setText(psd);
			}else{
				psdEditText.setText("");
			}
		}
		if(typeSpinner != null){
			// The three entries sit at positions 0 to 2, and the type is offset by one in both
			// directions: a wifiType of 2 selects position 1, and saving with position 1 sends
			// type 2.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item,
					new String[] { getString(R.string.wifi_type_no),
							getString(R.string.wifi_type_wep),
							getString(R.string.wifi_type_wap) });
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter);
			typeSpinner.setSelection(wifiType-1);
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				// The enabled state is sent as the string "true" or "false", not as a boolean.
				String enable = enableCheckBox.isChecked() ? "true":"false";
				String ssid = ssidEditText.getText().toString();
				String psd = psdEditText.getText().toString();
				int type = typeSpinner.getSelectedItemPosition()+1;
				// waitingForRsp runs before the command is sent, so currentTranslateType is
				// already set when the reply arrives.
				waitingForRsp("SetWifiInfo");
				anychatUtil.getInstance().setWifi(anychat_id,enable,ssid,psd,type);

			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Same flow as the Wi-Fi dialog for the four motion-alarm switches: the boxes are filled from
	 * the reply, and OK sends all four current states for the same device.
	 */
	private void showMoveAlarmDialog(final int anychat_id, boolean moveEnable,boolean sendEmail, boolean sendSms, boolean call){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_move_alarm, null);

		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final CheckBox enableCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_enable);
		final CheckBox emailCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_email);
		final CheckBox smsCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_sms);
		final CheckBox callCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_call);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);
		Button mCancel = (Button) dialogView.findViewById(R.id.btn_cancle);

		if(enableCheckBox != null){
			if(moveEnable){
				enableCheckBox.setChecked(true);
			}
			else{
				enableCheckBox.setChecked(false);
			}
		}

		if(emailCheckBox != null){
			if(sendEmail){
				emailCheckBox.setChecked(true);
			}
			else{
				emailCheckBox.setChecked(false);
			}
		}
		if(smsCheckBox != null){
			if(sendSms){
				smsCheckBox.setChecked(true);
			}
			else{
				smsCheckBox.setChecked(false);
			}
		}
		if(callCheckBox != null){
			if(call){
				callCheckBox.setChecked(true);
			}
			else{
				callCheckBox.setChecked(false);
			}
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				boolean enable = enableCheckBox.isChecked();
				boolean isSendEmail = emailCheckBox.isChecked();
				boolean isSendSms = smsCheckBox.isChecked();
				boolean isCall = callCheckBox.isChecked();
				waitingForRsp("SetMoveAlarm");
				anychatUtil.getInstance().setMoveAlarm(anychat_id,enable,isSendEmail,isSendSms,isCall);

			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Fills in the stored address when the reply had one and sends the edited text on OK; an empty
	 * field is sent as an empty string.
	 */
	private void showEmailDialog(final int anychat_id, String email){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_email, null);

		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final EditText emailEditText = (EditText)dialogView.findViewById(R.id.edittext_email);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);
		Button mCancel = (Button) dialogView.findViewById(R.id.btn_cancle);

		if(email != null){
			emailEditText.setText(email);
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				waitingForRsp("SetEmail");
				if(emailEditText.getText().toString() == null){
					anychatUtil.getInstance().setEmai(anychat_id,"");
				}
				else{
					anychatUtil.getInstance().setEmai(anychat_id,emailEditText.getText().toString());
				}

			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Same flow as the email dialog, for the phone number.
	 */
	private void showPhoneDialog(final int anychat_id, String phone){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_phone, null);

		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final EditText phoneEditText = (EditText)dialogView.findViewById(R.id.edittext_phone);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);
		Button mCancel = (Button) dialogView.findViewById(R.id.btn_cancle);

		if(phone != null){
			phoneEditText.setText(phone);
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				waitingForRsp("SetPhone");
				if(phoneEditText.getText().toString() == null){
					anychatUtil.getInstance().setPhone(anychat_id,"");
				}
				else{
					anychatUtil.getInstance().setPhone(anychat_id,phoneEditText.getText().toString());
				}

			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Single-switch dialog; OK sends the checkbox state to the same device after starting the
	 * wait.
	 */
	private void showGpsEnableDialog(final int anychat_id, boolean enable){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_gps_enable, null);

		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final CheckBox enableCheckBox = (CheckBox)dialogView.findViewById(R.id.checkbox_enable);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);
		Button mCancel = (Button) dialogView.findViewById(R.id.btn_cancle);

		if(enable){
			enableCheckBox.setChecked(true);
		}
		else{
			enableCheckBox.setChecked(false);
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				waitingForRsp("SetGpsEnable");
				anychatUtil.getInstance().setGpsEnable(anychat_id,enableCheckBox.isChecked());

			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Read-only dialog that shows the two coordinates on separate lines with localized labels; its
	 * only button closes it.
	 */
	private void showGpsDataDialog(long lat, long lon){

		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_gps_data, null);

		final Dialog mDialog = new Dialog(getActivity(), R.style.CommonDialog);
		mDialog.setContentView(dialogView);

		final TextView dataView = (TextView)dialogView.findViewById(R.id.textview_data);
		Button mOK = (Button) dialogView.findViewById(R.id.btn_ok);

		if(dataView != null){
			dataView.setText(getString(R.string.gps_lat) + ":" + lat + "\n" + getString(R.string.gps_lng) + ":" + lon);
		}

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}


	/**
	 * Every requestGet method uses the same order: start the wait and timeout first, then send the
	 * query, so a fast reply finds currentTranslateType already set.
	 */
	public void requestGetWifi(int anychat_id){
		waitingForRsp("GetWifi");
		anychatUtil.getInstance().getWifi(anychat_id);
	}

	public void requestGetMoveAlarm(int anychat_id){
		waitingForRsp("GetMoveAlarm");
		anychatUtil.getInstance().getMoveAlarm(anychat_id);
	}

	public void requestGetEmail(int anychat_id){
		waitingForRsp("GetEmail");
		anychatUtil.getInstance().getEmail(anychat_id);
	}

	public void requestGetPhone(int anychat_id){
		waitingForRsp("GetPhone");
		anychatUtil.getInstance().getPhone(anychat_id);
	}

	public void requestGetGpsEnable(int anychat_id){
		waitingForRsp("GetGpsEnable");
		anychatUtil.getInstance().getGpsEnable(anychat_id);
	}

	public void requestGetGpsInfo(int anychat_id){
		waitingForRsp("GetGpsData");
		anychatUtil.getInstance().getGpsData(anychat_id);
	}

	/**
	 * Starts waiting for one reply type. It shows pd, records translateType and cancels any
	 * earlier timeout, so only the newest request can time out. After 10000 ms the timer thread
	 * clears currentTranslateType, so result drops any later reply, and pd is dismissed on the UI
	 * thread. A second call before the timeout replaces the awaited type, so the earlier request's
	 * reply is then ignored.
	 */
	private void waitingForRsp(String translateType){

		// pd is created once and then reused; after it has been dismissed, the show call below
		// displays the same dialog again.
		if (pd == null) {
			pd = ProgressDialog.show(getActivity(), null,
					mContext.getString(MResource
							.getIdByName("R.string.waiting")));
		}
		pd.show();
		currentTranslateType = translateType;
		if(waitingTimer != null){
			waitingTimer.cancel();
		}

		waitingTimer = new Timer();

		waitingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 超时时间定为10s
				currentTranslateType = null;
				// If the fragment is no longer attached there is no activity to post to, so the
				// timeout only clears the awaited type.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		},10000);
	}

	/**
	 * Battery updates only trigger a list redraw; the values passed in are not kept here.
	 */
	@Override
	public void battery(int anychatId, String result, int state) {
		notifyBatteryChange();
	}

	/**
	 * Example: after requestGetEmail, a reply {"type":"GetEmail","status":"success","email":...}
	 * posts MSG_EMAIL_GET_SUC with the address and the device id. A GetPhone reply arriving at
	 * that moment is ignored. Any status other than "success" posts that type's failure message.
	 */
	@Override
	public void result(int anychatId, String result) {
		// Handles replies passed in through the callback. A reply is acted on only when its "type"
		// equals currentTranslateType. Replies without "type", or of any other type, are dropped.
		// Text that is not JSON, or a reply missing "status" or a value key, ends in the catch,
		// which posts a failure for the awaited request type.
		try {
			JSONObject json = new JSONObject(result);
			if(json.has("type")){
				String type = json.getString("type");
				if(type.contentEquals("SetMoveAlarm")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("SetMoveAlarm")){
						// contentEquals compares the exact text, so a status such as "Success"
						// with a capital letter counts as a failure.
						if(json.getString("status").contentEquals("success")){
							mHandler.sendEmptyMessage(MSG_MOVE_ALARM_SET_SUC);
						}
						else{
							mHandler.sendEmptyMessage(MSG_MOVE_ALARM_SET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetMoveAlarm")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetMoveAlarm")){
						if(json.getString("status").contentEquals("success")){
							boolean isOpend = json.getBoolean("move_enable");
							boolean isSendEmail = json.getBoolean("isSendEmail");
							boolean isSendSms = json.getBoolean("isSendSms");
							boolean iscall = json.getBoolean("isCall");
							Bundle bundle = new Bundle();
							bundle.putBoolean("move_enable", isOpend);
							bundle.putBoolean("isSendEmail", isSendEmail);
							bundle.putBoolean("isSendSms", isSendSms);
							bundle.putBoolean("isCall", iscall);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_MOVE_ALARM_GET_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							mHandler.sendEmptyMessage(MSG_MOVE_ALARM_GET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetWifi")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetWifi")){
						if(json.getString("status").contentEquals("success")){
							// The keys read here are copied under the same names into the bundle
							// the handler reads; renaming one side breaks the dialog's prefill.
							boolean isOpend = json.getBoolean("isOpend");
							String ssid = json.getString("ssid");
							String pwd = json.getString("password");
							int wifiType = json.getInt("wifiType");
							Message msg = new Message();
							msg.what = MSG_WIFI_GET_SUC;
							Bundle bundle = new Bundle();
							bundle.putInt("anychat_id", anychatId);
							bundle.putBoolean("isOpend", isOpend);
							bundle.putString("ssid", ssid);
							bundle.putString("password", pwd);
							bundle.putInt("wifiType", wifiType);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							mHandler.sendEmptyMessage(MSG_WIFI_GET_FAIL);
						}
					}
				}
				else if(type.contentEquals("SetWifiInfo")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("SetWifiInfo")){
						if(json.getString("status").contentEquals("success")){
							mHandler.sendEmptyMessage(MSG_WIFI_SET_SUC);
						}
						else{
							mHandler.sendEmptyMessage(MSG_WIFI_SET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetEmail")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetEmail")){
						if(json.getString("status").contentEquals("success")){
							String email = json.getString("email");
							Bundle bundle = new Bundle();
							bundle.putString("email", email);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_EMAIL_GET_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							mHandler.sendEmptyMessage(MSG_EMAIL_GET_FAIL);
						}
					}
				}
				else if(type.contentEquals("SetEmail")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("SetEmail")){
						if(json.getString("status").contentEquals("success")){
							mHandler.sendEmptyMessage(MSG_EMAIL_SET_SUC);
						}
						else{
							mHandler.sendEmptyMessage(MSG_EMAIL_SET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetPhone")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetPhone")){
						if(json.getString("status").contentEquals("success")){
							String phone = json.getString("Phone");
							Bundle bundle = new Bundle();
							bundle.putString("Phone", phone);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_PHONE_GET_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							mHandler.sendEmptyMessage(MSG_PHONE_GET_FAIL);
						}
					}
				}
				else if(type.contentEquals("SetPhone")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("SetPhone")){
						if(json.getString("status").contentEquals("success")){
							mHandler.sendEmptyMessage(MSG_PHONE_SET_SUC);
						}
						else{
							mHandler.sendEmptyMessage(MSG_PHONE_SET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetGpsEnable")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetGpsEnable")){
						if(json.getString("status").contentEquals("success")){
							boolean enable = json.getBoolean("gps_enable");
							Bundle bundle = new Bundle();
							bundle.putBoolean("gps_enable", enable);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_GPS_ENABLE_GET_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							mHandler.sendEmptyMessage(MSG_GPS_ENABLE_GET_FAIL);
						}
					}
				}
				else if(type.contentEquals("SetGpsEnable")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("SetGpsEnable")){
						if(json.getString("status").contentEquals("success")){
							mHandler.sendEmptyMessage(MSG_GPS_ENABLE_SET_SUC);
						}
						else{
							mHandler.sendEmptyMessage(MSG_GPS_ENABLE_SET_FAIL);
						}
					}
				}
				else if(type.contentEquals("GetGpsData")){
					if(currentTranslateType != null && currentTranslateType.contentEquals("GetGpsData")){
						if(json.getString("status").contentEquals("success")){
							long lat = json.getLong("latitude");
							long lon = json.getLong("longitude");
							Bundle bundle = new Bundle();
							bundle.putLong("latitude", lat);
							bundle.putLong("longitude", lon);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_GPS_DATA_GET_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						else{
							// On failure the reply should carry "error_flag". If it does not,
							// getInt throws and the catch below posts the failure.
							int error = json.getInt("error_flag");
							// The error code is put in the bundle, but the handler's failure
							// branch shows the same toast without reading it.
							Bundle bundle = new Bundle();
							bundle.putInt("error", error);
							bundle.putInt("anychat_id", anychatId);
							Message msg = new Message();
							msg.what = MSG_GPS_DATA_GET_FAIL;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Maps the pending request to a generic failure: types starting with "Get" post
			// MSG_MOVE_ALARM_GET_FAIL and the rest post MSG_MOVE_ALARM_SET_FAIL. Both land in
			// shared toast branches, so the toast does not say which setting failed. When nothing
			// is pending, nothing is posted.
			String pending = currentTranslateType;
			if (pending != null) {
				mHandler.sendEmptyMessage(pending.startsWith("Get") ? MSG_MOVE_ALARM_GET_FAIL : MSG_MOVE_ALARM_SET_FAIL);
			}
		}

	}

	/**
	 * Lock-state changes only redraw the list; the state value is not kept here.
	 */
	@Override
	public void resultState(int anychatId, int state) {
		notifyBatteryChange();
	}



}
