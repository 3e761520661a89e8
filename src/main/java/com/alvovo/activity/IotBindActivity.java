/*
 * Lists the devices held in anychatUtil's iotDeviceLists and opens AlarmRecordActivity for the
 * tapped entry. The int extra "id" from the launching intent is kept and passed on with the tapped
 * device's ID and name. The content is visible and the spinner hidden from the start, because this
 * screen sends no request. When the handler gets a message it toasts on what 1, then refreshes the
 * list.
 */
package com.alvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvovo.adapter.IotBindedAdapter;
import com.alvovo.bean.IotDevice;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.anychatUtil;

import java.util.ArrayList;

public class IotBindActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "IotBindActivity";
	private ImageView progress;
	private LinearLayout layout_content;
	private AnimationDrawable anim;
	private ImageView image_bind_back;
	private ListView list_bind;
	private IotBindedAdapter adapter;
	private ArrayList<IotDevice> mData;
	private int groupIndex = 0;
	/**
	 * Read from the int extra "id" and forwarded unchanged to AlarmRecordActivity; it is 0 if the
	 * key is absent.
	 */
	private int deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(MResource.getIdByName("R.layout.activity_iot_bind"));
		initData();
		initView();
	}

	private void initView() {
		layout_content = (LinearLayout) findViewById(MResource.getIdByName("R.id.layout_content_bind"));
		// The content shows at once and the spinner stays hidden, because nothing is loaded here
		// first.
		layout_content.setVisibility(View.VISIBLE);
		progress = (ImageView) findViewById(MResource.getIdByName("R.id.progress_bind"));
		progress.setVisibility(View.GONE);
		image_bind_back = (ImageView) findViewById(MResource.getIdByName("R.id.image_bind_back"));
		image_bind_back.setOnClickListener(this);
		list_bind = (ListView) findViewById(MResource.getIdByName("R.id.list_bind"));
		list_bind.setAdapter(adapter);
		list_bind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(IotBindActivity.this, AlarmRecordActivity.class);
				// position indexes the same shared list the adapter was built on, so the extras
				// match the tapped row.
				intent.putExtra("deviceId", anychatUtil.getInstance().iotDeviceLists.get(position).getDeviceID());
				intent.putExtra("deviceName", anychatUtil.getInstance().iotDeviceLists.get(position).getDeviceName());
				intent.putExtra("id", deviceId);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		deviceId=getIntent().getExtras().getInt("id");
		MyLog.i(TAG, "deviceId=="+deviceId);
		// The adapter wraps the shared iotDeviceLists directly, so notifyDataSetChanged redraws
		// whatever that list holds at that moment.
		adapter = new IotBindedAdapter(this,anychatUtil.getInstance().iotDeviceLists);

	}

	private void testData() {
		mData = new ArrayList<IotDevice>();
		for (int i = 0; i < 10; i++) {
			IotDevice device = new IotDevice();
			device.setDeviceID("LH01015100000021");
			device.setDeviceName("烟雾报警器");
			device.setDeviceType(1);
			mData.add(device);
		}
	}

	/**
	 * Any message, whatever its what, hides the spinner, redraws rows from the shared list and
	 * shows the content.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj must be a String, or this cast throws.
				BaseMethod.showToast((String) msg.obj, getApplicationContext());
				break;
			default:
				break;
			}
			progress.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			layout_content.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName("R.id.image_bind_back")) {
			// Unlike the at-home screen, leaving here does not touch anychatUtil's overtime timer.
			finish();
		}
	}
}
