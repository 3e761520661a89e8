/*
 * Shows the alarm history of one sensor. onCreate reads id, uid, name and zoneType, initView binds
 * the widgets and sets the title, and initData sends a request built from uid through anychatUtil
 * with id. On success the spinner is hidden, alarmList is taken from anychatUtil's alarmTimeList
 * and the adapter is attached. On failure a toast is shown. The adapter splits each entry on
 * "alarm" into a time and a state, and picks the description text by zoneType.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;

import java.util.List;

public class SmartSensorAlarmActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private int id;
	private String uid, name,zoneType;
	private Button back;// 返回
	private TextView title;
	private ListView listView;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView("R.layout.activity_device_smarthome");
		Intent intent=getIntent();
		id = intent.getExtras().getInt("id");
		uid = intent.getExtras().getString("uid");
		name = intent.getExtras().getString("name");
		zoneType = intent.getExtras().getString("zoneType");
		initView();
		initData();
	}

	/**
	 * Stays null until the request succeeds; the adapter, which reads it, is attached only after
	 * that.
	 */
	private List<String> alarmList;

	private void initData() {
		// The request bytes are built from the device uid alone; id is passed separately to
		// sendRequest.
		byte[] req = RequestSmart.requestSensorMessage(uid);
		anychatUtil.getInstance().sendRequest(id, req,
				new anychatUtil.AnychatCallback() {

					@Override
					public void onSuccess(String unsign) {
						progress.setVisibility(View.GONE);
						// alarmList must be assigned before setAdapter, because the list calls
						// getCount right away.
						alarmList = anychatUtil.getInstance().alarmTimeList;
						listView.setAdapter(adapter);
					}

					@Override
					public void OnFail(String msg) {
						// On failure no adapter is set, so the list stays empty and the spinner is
						// left unchanged.
						BaseMethod.showToast(
								MResource.getIdByName("R.string.smart_link_fail"),
								getApplicationContext());
					}

				});
	}

	private void initView() {
		back = (Button) findViewById("R.id.btn_smart_back");
		title = (TextView) findViewById("R.id.smart_title");
		listView = (ListView) findViewById("R.id.smart_device_list");
		progress = (ProgressBar) findViewById("R.id.device_progress");
		title.setText(name);
		back.setOnClickListener(this);
	}

	
	//报警时间显示适配器
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						MResource.getIdByName("R.layout.smart_sensor_item"), null);
				vh = new ViewHolder();
				vh.textIndex = (TextView) convertView
						.findViewById(MResource.getIdByName("R.id.smart_alarm_item_name_index"));
				vh.time = (TextView) convertView
						.findViewById(MResource.getIdByName("R.id.smart_alarm_item_time"));
				vh.content = (TextView) convertView
						.findViewById(R.id.smart_alarm_item_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The index is shown counting from 1.
			vh.textIndex.setText(String.valueOf(position + 1));
			String alarmTime = alarmList.get(position);
			// For example, "10:05alarm1" splits into a[0] "10:05", which is shown as the time, and
			// a[1] "1", which is the state.
			String[]a=alarmTime.split("alarm");
			vh.time.setText(a[0]);
			// Only zone type "21" reads the state part: "1" selects the door-open string and any
			// other value selects the door-close string; the other listed zone types ignore it.
			if (zoneType.equals("21")) {
				if (a[1].equals("1")) {
					vh.content.setText(getString(R.string.zig_sensor_door_open));
				}
				else {
					vh.content.setText(getString(R.string.zig_sensor_door_close));
				}
			}
			else if(zoneType.equals("40")){
				vh.content.setText(getString(R.string.zig_sensor_smoke_have));
			}
			else if(zoneType.equals("13")){
				vh.content.setText(getString(R.string.zig_sensor_have_person));
			}
			else if(zoneType.equals("43")||zoneType.equals("32709")){
				vh.content.setText(getString(R.string.zig_sensor_burn_air_have));
			}
			return convertView;
		}

		public final class ViewHolder {
			TextView textIndex, time,content;
		}

		@Override
		public Object getItem(int position) {
			return alarmList.get(position);
		}

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	};

	@Override
	public void onClick(View v) {
		// The back button uses this activity as its click listener, so it is recognised by its
		// resource id.
		if (v.getId() == MResource.getIdByName("R.id.btn_smart_back")) {
			finish();
		}
	}
}
