/*
 * Shows a fixed list of seven device categories and opens the matching device screen when one is
 * tapped. The list comes from the parallel arrays pic and name. getCount uses name.length and
 * getView indexes both arrays by position, so the two must keep the same length and order. The
 * click switch maps the same positions to type strings. Most categories open SmartDeviceActivity
 * with flag "device", the category string and the id received from the previous screen. The sensor
 * category opens SmartSensorActivity with the same extras, and the infrared category opens
 * SmartIrActivity with only the id.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroto.util.MResource;

/**
 * 设备类型列表
 */
public class SmartDeviceTypeActivity extends BaseAppCompatActivity {
	private TextView title;
	private Button back;
	private ListView listView;
	/**
	 * Id received in the extras and forwarded unchanged to every screen opened from here.
	 */
	private int id;
	/**
	 * Resolved during field initialisation, and the index order must match the cases in the click
	 * switch.
	 */
	private int[] pic ={ 
			MResource.getIdByName("R.drawable.smart_dengpao"), 
			MResource.getIdByName("R.drawable.smart_chazuo"), 
			MResource.getIdByName("R.drawable.smart_chuanlian"), 
			MResource.getIdByName("R.drawable.smart_chuanganqi"),
			MResource.getIdByName("R.drawable.smart_kaiguan"),
			MResource.getIdByName("R.drawable.smart_hongwaikongzhi"),
			MResource.getIdByName("R.drawable.smart_qita")};//图片
	private int[] name ={ 
			MResource.getIdByName("R.string.smart_device_dengpao"),
			MResource.getIdByName("R.string.smart_device_chazuo"), 
			MResource.getIdByName("R.string.smart_device_chuanlian"), 
			MResource.getIdByName("R.string.smart_device_chuanganqi"), 
			MResource.getIdByName("R.string.smart_device_kaiguang"), 
			MResource.getIdByName("R.string.smart_device_honwai"), 
			MResource.getIdByName("R.string.smart_device_qita")};//设备类型名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView("R.layout.activity_device_smarthome");
		// Extras must be present; the id is forwarded to every screen this list opens.
		id = this.getIntent().getExtras().getInt("id");
		initView();
	}
	private void initView() {
		back = (Button) findViewById("R.id.btn_smart_back");
		title = (TextView) findViewById("R.id.smart_title");
		title.setText(MResource.getIdByName("R.string.smart_main_device"));
		listView = (ListView) findViewById("R.id.smart_device_list");
		// The adapter and listener are field initialisers, so they already exist before onCreate
		// calls initView.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	private class ViewHolder {
		ImageView imgPicture;
		TextView textName;
	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		// The id parameter here is the row id and hides the field, so the field is read through
		// SmartDeviceTypeActivity.this.id.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0://灯
				startSmartActivity("灯");
				break;
			case 1://插座
				startSmartActivity("插座");
				break;
			case 2://窗帘
				startSmartActivity("窗帘");
				break;
			case 3://传感器
				Intent sensorIntent = new Intent(SmartDeviceTypeActivity.this,SmartSensorActivity.class);
				sensorIntent.putExtra("flag", "device");
				sensorIntent.putExtra("id", SmartDeviceTypeActivity.this.id);
				sensorIntent.putExtra("type", "传感器");
				startActivity(sensorIntent);
				break;
			case 4://开关
				startSmartActivity("开关");
				break;
			case 5://红外
				Intent intent = new Intent(SmartDeviceTypeActivity.this, SmartIrActivity.class);
				intent.putExtra("id", SmartDeviceTypeActivity.this.id);
				startActivity(intent);
				break;
			case 6://其它
				startSmartActivity("其它");
				break;
			default:
				break;
			}
		}
		// Shared launcher for the categories that use the generic device list screen.
		private void startSmartActivity(String type) {//传入设备类型名称
			Intent  devIntent = new Intent(SmartDeviceTypeActivity.this,SmartDeviceActivity.class);//跳转到设备
			devIntent.putExtra("flag", "device");//传入标志为设备
			devIntent.putExtra("id", SmartDeviceTypeActivity.this.id);//传入id
			// The type string must match the strings SmartDeviceActivity compares against, or no
			// devices and no icon are found.
			devIntent.putExtra("type", type);//传入设备类型
			startActivity(devIntent);
		}
	};
	private BaseAdapter adapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(MResource.getIdByName("R.layout.smart_device_item"), null);
				holder = new ViewHolder();
				holder.imgPicture = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_item_icon"));
				holder.textName = (TextView) convertView.findViewById(MResource.getIdByName("R.id.smart_device_item_name"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// pic and name are read with the same position, so row n shows icon n and name n.
			holder.imgPicture.setImageResource(pic[position]);
			holder.imgPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.textName.setText(name[position]);
			return convertView;
		}
		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			// Returns the string resource id (an Integer), not the text.
			return name[position];
		}
		public int getCount() {
			return name.length;
		}
	};
}
