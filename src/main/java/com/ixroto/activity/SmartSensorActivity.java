/*
 * Lists the smart devices from the shared anychatUtil device list whose type ends with the type
 * given in the launching intent, and opens a detail screen for the row that is tapped. onCreate
 * reads the flag, id and type extras, initView sets the title and back button, and initData fills
 * mList. The adapter is attached only when mList has entries; otherwise the list is hidden and a
 * toast is shown. A row click passes id and the device's name, uid and zone type to HumidActivity
 * when the device id is "770", or to SmartSensorAlarmActivity for any other id.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class SmartSensorActivity extends BaseAppCompatActivity{

	private List<SmartDevice> mList=new ArrayList<SmartDevice>();
	private Button back;
	private TextView title;
	private String flag,type;
	private int id,picture;
	private ListView listView;
	private List<String> areaList;
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView("R.layout.activity_device_smarthome");
		
		//接收区域id或设备类型
		flag=getIntent().getExtras().getString("flag");
		// id is never used on this screen; each row's click intent passes it on unchanged.
		id=getIntent().getExtras().getInt("id");
		type=getIntent().getExtras().getString("type");
		
		
		//初始化界面和数据
		initView();
		// Both init methods read the fields set just above, so the extras must be read first;
		// initData must finish filling mList before the emptiness check below.
		initData();
		//判断设备列表是否为空并显示
		if (!mList.isEmpty()) {
			// adapter is a field set at construction time, so it already exists here and reads
			// mList directly.
			listView.setAdapter(adapter);
		}
		else {
			listView.setVisibility(View.INVISIBLE);
			BaseMethod.showToast(MResource.getIdByName("R.string.smart_no_device"),getApplicationContext());
		}
		
	}

	
	//设备适配器
	private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				// A new row view is inflated only when there is none to reuse, and its child
				// lookups are cached in a ViewHolder stored as the tag.
				convertView = getLayoutInflater().inflate(
						MResource.getIdByName("R.layout.smart_sensor_device"), null);
				vh = new ViewHolder();
				vh.item=(RelativeLayout) convertView.findViewById(MResource.getIdByName("R.id.smart_sensor_item"));
				vh.imgPicture = (ImageView) convertView
						.findViewById(MResource.getIdByName("R.id.smart_sensor_simple_icon"));
				vh.textName = (TextView) convertView
						.findViewById(MResource.getIdByName("R.id.smart_sensor_simple_name"));
				vh.detail = (TextView) convertView
						.findViewById(MResource.getIdByName("R.id.smart_sensor_simple_open"));
				convertView.setTag(vh);
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			// These values are final so that each row's click listener keeps the values of its own
			// device.
			final SmartDevice sd = (SmartDevice) mList.get(position);
			final String deviceName = sd.getDeviceName();
			final String deviceUid = sd.getDeviceUid();
			final String deviceId = sd.getDeviceId();
			final String deviceZoneType = sd.getZoneType();
			// Every row shows the same icon, which initData sets before any row is drawn.
			vh.imgPicture.setImageResource(picture);
			vh.textName.setText(deviceName);
			vh.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					
					//判断是空气检测还是其他设备跳转页面
					if (deviceId.equals("770")) {
						intent.setClass(SmartSensorActivity.this, HumidActivity.class);
					}
					else {
						intent.setClass(SmartSensorActivity.this, SmartSensorAlarmActivity.class);
					}
				
					intent.putExtra("id", id);
					intent.putExtra("name", deviceName);
					intent.putExtra("uid", deviceUid);
					intent.putExtra("zoneType",deviceZoneType);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		public final class ViewHolder {
			RelativeLayout item;
			ImageView imgPicture;
			TextView textName,detail;
			
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	};
	
	//通过设备类型获取设备信息
	private void initData() {
		List<SmartDevice> list =anychatUtil.getInstance().deviceList;
		for (int i = 0; i <list.size(); i++) {
			SmartDevice sd=list.get(i);
			String sdType=sd.getDeviceType();
			// The filter uses endsWith, so a requested type "A" also matches a device type "XA".
			if (sdType.endsWith(type)) {
				mList.add(sd);
			}
		}
		picture=MResource.getIdByName("R.drawable.smart_chuanganqi");
	}
	
	//初始化界面数据
		private void initView() {
			back=(Button) findViewById("R.id.btn_smart_back");
			title=(TextView) findViewById("R.id.smart_title");
			listView=(ListView) findViewById("R.id.smart_device_list");
			// With flag "area" the title comes from the areaName extra and the progress bar is
			// shown; any other flag uses type as the title.
			if (flag.equals("area")) {
				title.setText(getIntent().getExtras().getString("areaName"));
				progress=(ProgressBar) findViewById("R.id.device_progress");
				progress.setVisibility(View.VISIBLE);
			}
			else {
				title.setText(type);
			}
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
}
