/*
 * Shows a device's alarm history in a list. onCreate reads the device identifiers from the Intent,
 * builds the adapter over the shared anychatUtil alarmLists, shows a loading animation and sends
 * an alarm-record request. The request callback writes the device name and ID onto every returned
 * entry, then posts to the handler, which refreshes the list and hides the animation. A failure or
 * timeout shows a toast and closes the screen. The clear button asks for confirmation, then
 * empties the shared list.
 */
package com.alvovo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovo.adapter.AlarmRecordAdapter;
import com.alvovo.bean.AlarmRecord;
import com.alvovo.other.RequestIotDevice;
import com.ixroto.activity.BaseAppCompatActivity;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;

import java.util.ArrayList;

public class AlarmRecordActivity extends BaseAppCompatActivity implements
		OnClickListener {
	private ImageView image_record_back;
	private ImageView image_record_clear;
	private ListView list_record;
	private RelativeLayout layout_content;
	private ArrayList<AlarmRecord> mData;
	private AlarmRecordAdapter adapter;
	private TextView tv_empty;
	private ImageView progress;
	private AnimationDrawable anim;
	private static final String TAG = "AlarmRecordActivity";
	private int deviceId;
	private String iotdeviceName;
	private String iotdeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView("R.layout.activity_alarm_record");
		// initData must run first because it creates the adapter that initView attaches to the
		// list. requestData comes last because its callback uses the adapter and the progress
		// views from initView.
		initData();
		initView();
		requestData();
	}

	@Override
	protected void onDestroy() {
		// overTimeTimer is a static field on anychatUtil, so it is cancelled and nulled here so it
		// does not outlive the screen.
		if (anychatUtil.overTimeTimer != null) {
			anychatUtil.overTimeTimer.cancel();
			anychatUtil.overTimeTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * The shared alarmLists is cleared before sending, so a success reply only sees entries that
	 * arrive after this request.
	 */
	private void requestData() {
		byte[] sethost = RequestIotDevice.requestAlarmRecord(iotdeviceID);
		anychatUtil.getInstance().alarmLists.clear();
		anychatUtil.getInstance().sendRequest(deviceId, sethost,
				new anychatUtil.AnychatIotCallback() {

					@Override
					public void onSuccess(String deviceID, String msgType) {
						// Callbacks are matched by message type, so a reply of any other type is
						// ignored here.
						if ("433AlarmRecord".equals(msgType)) {
							MyLog.i(TAG, "请求设备报警记录成功");
							// Stamps each returned record with this screen's device name and ID
							// before the list is refreshed.
							for (int j = 0; j < anychatUtil.getInstance().alarmLists
									.size(); j++) {
								anychatUtil.getInstance().alarmLists.get(j)
										.setDeviceName(iotdeviceName);
								anychatUtil.getInstance().alarmLists.get(j)
										.setDeviceID(iotdeviceID);
							}
							// Message 10 has no case of its own; it falls to default, which still
							// refreshes the adapter and stops the progress.
							handler.sendEmptyMessage(10);

						}
					}

					@Override
					public void OnFail(String deviceID, String msgType) {
						// Failure and timeout both post what=1 with a different string, so the
						// handler shows that text and closes the screen.
						if ("433AlarmRecord".equals(msgType)) {
							MyLog.i(TAG, "请求设备报警记录失败");
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = getString("R.string.str_get_data_faile");
							handler.sendMessage(msg);

						} else if ("timeout".equals(msgType)) {
							// 请求超时
							MyLog.i(TAG, "请求超时");
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = getString("R.string.str_request_data_outime");
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * The handler is created on the main thread, so callback results reach the adapter and views
	 * on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BaseMethod.showToast((String) msg.obj, getApplicationContext());
				finish();
				break;
			default:
				break;
			}
			// This runs for every message, including what=1 right after finish() is called.
			adapter.notifyDataSetChanged();
			stopProgress();
		};
	};

	/**
	 * Hides the content while the animated progress image plays.
	 */
	private void startProgress() {
		layout_content.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		anim.start();
	}

	private void stopProgress() {
		anim.stop();
		progress.setVisibility(View.GONE);
		layout_content.setVisibility(View.VISIBLE);
	}

	private void initView() {
		layout_content = (RelativeLayout) findViewById("R.id.layout_content_record");
		progress = (ImageView) findViewById("R.id.progress_record");
		// The progress image's background must be an AnimationDrawable, or this cast fails.
		anim = (AnimationDrawable) progress.getBackground();
		startProgress();
		image_record_back = (ImageView) findViewById("R.id.image_record_back");
		image_record_back.setOnClickListener(this);
		image_record_clear = (ImageView) findViewById("R.id.image_record_clear");
		image_record_clear.setOnClickListener(this);
		list_record = (ListView) findViewById("R.id.list_record");
		list_record.setAdapter(adapter);
		tv_empty = (TextView) findViewById("R.id.tv_empty");
		list_record.setEmptyView(tv_empty);
	}

	private void initData() {
		// getExtras() is called directly, so the screen depends on the Intent carrying extras with
		// an int "id".
		deviceId = getIntent().getExtras().getInt("id");
		iotdeviceID = getIntent().getStringExtra("deviceId");
		iotdeviceName = getIntent().getStringExtra("deviceName");
		MyLog.i(TAG, "deviceId==" + deviceId + "  iotdeviceID=" + iotdeviceID);
		anychatUtil.getInstance().alarmLists.clear();
		// The adapter wraps the shared alarmLists itself, so clearing or filling that list is
		// shown once notifyDataSetChanged is called.
		adapter = new AlarmRecordAdapter(this,
				anychatUtil.getInstance().alarmLists);
	}

	private void testData() {
		mData = new ArrayList<AlarmRecord>();
		for (int i = 0; i < 10; i++) {
			AlarmRecord record = new AlarmRecord();
			record.setDeviceID("LH01015100000021");
			record.setDeviceName("烟雾报警器");
			record.setAlarmContent("烟雾报警");
			record.setAlarmTime("2016-12-19 10:00");
			mData.add(record);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View IDs are resolved by name through MResource rather than compared to generated
		// constants.
		if (id == MResource.getIdByName("R.id.image_record_back")) {
			if (anychatUtil.overTimeTimer != null) {
				anychatUtil.overTimeTimer.cancel();
				anychatUtil.overTimeTimer = null;
			}
			finish();
		} else if (id == MResource.getIdByName("R.id.image_record_clear")) {
			clearRecord();
		}
	}

	private void clearRecord() {
		final Dialog mDialog = new Dialog(this, MResource.getIdByName("R.style.CommonDialog"));
		mDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		// Picks the right-to-left dialog layout when the app is in RTL mode.
		if (Utils.isRightToLeftMode()) {
			v = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel_rightmode"), null);
		} else {
			v = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel"), null);
		}
		TextView info = (TextView) v
				.findViewById(MResource
						.getIdByName("R.id.txt_dialog_prompt"));
		info.setTextSize(20f);
		info.setText(getString("R.string.clear_info"));
		Button resume = (Button) v.findViewById(MResource
				.getIdByName("R.id.btn_resume"));
		Button cancle = (Button) v.findViewById(MResource
				.getIdByName("R.id.btn_cancel"));
		resume.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming clears only the in-memory shared list and refreshes the view; no
				// request is sent here.
				anychatUtil.getInstance().alarmLists.clear();
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(v);
		mDialog.show();
	}

}
