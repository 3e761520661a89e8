/*
 * Lists the smart-home devices of one category, or of one area, with a shared icon and an on/off
 * toggle per row. onCreate reads the "flag", "id" and "type" extras, and initView sets the title
 * from them. For flag "device", initData filters the shared anychatUtil device list into mList and
 * picks the icon, and the adapter draws mList. A toggle tap sends a change request with the
 * flipped state, and only a successful reply updates the device and redraws the list.
 */
package com.ixroto.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class SmartDeviceActivity extends BaseAppCompatActivity {
	private TextView title;
	private Button back;
	private ListView listView;
	private ProgressBar progress;
	
	/**
	 * Drawable id chosen by type in initData and used for every row; it stays 0 when the type
	 * matches none of the branches.
	 */
	private int picture;
	private String type;
	/**
	 * Either "device" or "area"; it decides the title in initView and whether onCreate loads data.
	 */
	private String flag;
	/**
	 * Target id passed to every anychatUtil.sendRequest call from this screen.
	 */
	private int id;
	private List<String> areaList;
	/**
	 * Backing list for the adapter; getCount and getView read it directly.
	 */
	private List<SmartDevice> mList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView("R.layout.activity_device_smarthome");
		// Extras must be present, and flag is read before initView because initView branches on
		// it.
		flag = this.getIntent().getExtras().getString("flag");
		id = this.getIntent().getExtras().getInt("id");
		type = this.getIntent().getExtras().getString("type");
		initView();
		if (flag.equals("device")) {
			initData();
			// The adapter is attached only when at least one device matched; otherwise the list is
			// hidden and a toast reports no devices.
			if(!mList.isEmpty()){
				listView.setAdapter(adapter);
			}else{
				listView.setVisibility(View.INVISIBLE);
				BaseMethod.showToast(MResource.getIdByName("R.string.smart_no_device"), getApplicationContext());
			}
		}
	}
	/**
	 * 获取区域设备信息
	 */
	private void initAreaDeviceData() {
		byte[] value = RequestSmart.requestAreaDevice(type);//发送获得区域下设备
		// The reply fills anychatUtil's areaDeviceList, and the device rows are then gathered from
		// the shared deviceList.
		anychatUtil.getInstance().sendRequest(id, value,new anychatUtil.AnychatCallback() {
			public void onSuccess(String TAG) {
				 areaList = anychatUtil.getInstance().areaDeviceList;
				 List<SmartDevice> deviceList = anychatUtil.getInstance().deviceList;
				 // Each area UID is checked against every device, and a device is added when its
				 // UID ends with that area UID. A device is therefore added once for each area UID
				 // it matches.
				 for (int i = 0; i < areaList.size(); i++) {
					 String devUid = areaList.get(i);
					 for (int j = 0; j < deviceList.size(); j++) {
						 final SmartDevice smart = deviceList.get(j);
						 if(smart.getDeviceUid().endsWith(devUid)){
							 mList.add(smart);
						 }
					}
				}
				// The spinner cleared here is the one initView shows for the "area" flag.
				listView.setAdapter(adapter);
				progress.setVisibility(View.GONE);
			}
			public void OnFail(String TAG) {
				BaseMethod.showToast(MResource.getIdByName("R.string.smart_reques_data_fail"), getApplicationContext());
			}
		});
	}
	private void initData() {
		List<SmartDevice> deviceList = anychatUtil.getInstance().deviceList;
		for (int i = 0; i < deviceList.size(); i++) {
			SmartDevice smartDevice = deviceList.get(i);
			// Suffix match on the device type, so type "灯" matches any device type string ending
			// in 灯.
			if(smartDevice.getDeviceType().endsWith(type)){//找到对应类型的设备
				mList.add(smartDevice);
			}
		}
		// These type strings are the ones SmartDeviceTypeActivity passes in the "type" extra.
		if (type.equals("灯")) {
			picture = MResource.getIdByName("R.drawable.smart_dengpao");
		}else if (type.equals("插座")) {
			picture = MResource.getIdByName("R.drawable.smart_chazuo");
		}else if (type.equals("窗帘")) {
			picture = MResource.getIdByName("R.drawable.smart_chuanlian");
		}else if (type.equals("传感器")) {
			picture = MResource.getIdByName("R.drawable.smart_chuanganqi");
		}else if (type.equals("开关")) {
			picture = MResource.getIdByName("R.drawable.smart_kaiguan");
		}else if (type.equals("红外")) {
			picture = MResource.getIdByName("R.drawable.smart_hongwaikongzhi");
		}else if (type.equals("其它")) {
			picture = MResource.getIdByName("R.drawable.smart_qita");
		}
	}
	private void initView() {
		back = (Button) findViewById("R.id.btn_smart_back");
		title = (TextView) findViewById("R.id.smart_title");
		listView = (ListView) findViewById("R.id.smart_device_list");
		// The "area" flag shows the "areaName" extra as the title and starts the spinner that the
		// area request later hides.
		if(flag.equals("area")){//flag为area时代表区域
			title.setText(this.getIntent().getExtras().getString("areaName"));
			progress = (ProgressBar) findViewById("R.id.device_progress");
			progress.setVisibility(View.VISIBLE);
		}else{//显示对应的类别名
			title.setText(type);
		}
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	//适配器设置
	private BaseAdapter adapter = new BaseAdapter() {
		// Reuses the row view and its ViewHolder when convertView is given, then binds name, icon
		// and toggle from mList at this position.
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(MResource.getIdByName("R.layout.smart_simple_device_item"), null);
				holder = new ViewHolder();
				holder.imgPicture = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_icon"));
				holder.textName = (TextView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_name"));
				holder.openOrclose = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_simple_open"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SmartDevice device = mList.get(position);
			String deviceName = device.getDeviceName();//获取设备名
			String deviceSate = device.getDeviceSate();//获取设备状态
			final String deviceUid = device.getDeviceUid();//获取设备Uid
			// The state string must be a decimal number, or parseInt throws. The parsed value is
			// captured by the click listener below.
			final int state = Integer.parseInt(deviceSate);//状态转成对应的整型值
			// type is fixed for the whole screen, so every row hides its toggle in the same way
			// and recycled rows need no reset.
			if (type.equals("其它")) {
				holder.openOrclose.setVisibility(View.INVISIBLE);//隐藏其它类设备的开关位，让它不可操作
			}
			holder.imgPicture.setImageResource(picture);
			holder.textName.setText(deviceName);//显示设备名称和对应状态
			// "0" shows the off image and any other value shows the on image.
			if(deviceSate.equals("0")){
				holder.openOrclose.setImageResource(MResource.getIdByName("R.drawable.smart_guan_03"));
			}else{
				holder.openOrclose.setImageResource(MResource.getIdByName("R.drawable.smart_kai_03"));
			}
			holder.openOrclose.setOnClickListener(new View.OnClickListener() {//开关位监听
				public void onClick(View v) {
					// 1-state flips the captured value: 0 sends "1" and 1 sends "0".
					byte[] value = RequestSmart.requestAlterDevice(deviceUid, (1-state)+"");
					anychatUtil.getInstance().sendRequest(id, value,new anychatUtil.AnychatCallback() {
						public void onSuccess(String TAG) {
							// The local state changes only after the request succeeds.
							// notifyDataSetChanged rebinds the row, so the listener captures the
							// new state.
							device.setDeviceSate((1-state)+"");
							notifyDataSetChanged();
						}
						public void OnFail(String TAG) {
							runOnUiThread(new Runnable() {
								public void run() {
									// The "offline" tag selects the device-offline message, and
									// any other tag, including null, selects the generic failure
									// message.
									if(TAG != null && TAG.equals("offline")){//找不到设备
										BaseMethod.showToast(MResource.getIdByName("R.string.smart_contral_device_offline"), getApplicationContext());
									}else{
										BaseMethod.showToast(MResource.getIdByName("R.string.smart_contral_device_fail"), getApplicationContext());
									}
								}
							});
						}
					});
				}
			});
			return convertView;
		}
		
		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			return mList.get(position);
		}
		public int getCount() {
			return mList.size();
		}
	};
	
	private class ViewHolder {
		ImageView imgPicture;
		TextView textName;
		ImageView openOrclose;
	}
}
