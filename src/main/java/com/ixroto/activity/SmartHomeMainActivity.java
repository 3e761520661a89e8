/*
 * Entry screen of the smart-home section, where a chain of anychatUtil requests loads the data and
 * a grid of three entries appears. initRequest asks for the device count, then initRequestDevice
 * fetches devices in pages of seven, one after another. requestSceneAndAreaName and requestAllArea
 * follow, and each continues on failure too. refreshData then hides the spinner and shows the grid
 * of device, area and scene entries, each of which opens its screen with the id. After
 * refreshData, a pull-down runs the same chain from initRequest, but isRefresh ends it after the
 * device pages and turns failures into toasts. onDestroy clears the shared anychatUtil data and
 * the static scene UID list.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshGridView;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.RequestSmart;
import com.ixroto.util.anychatUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 智能家居主页，包括设备，区域，场景
 */
public class SmartHomeMainActivity extends AppCompatActivity {
	private static final String TAG = "SmartHomeMainActivity";
	private PullToRefreshGridView mainGridview;
	private TextView textDevice;
	private ImageView progress;
	/**
	 * False during the first load. refreshData sets it to true and nothing resets it, so every
	 * later pass counts as a pull-to-refresh.
	 */
	private boolean isRefresh = false;// 下拉刷新标基位
	private int id;// 传入的id号
	/**
	 * Number of device pages, set from the count in initRequest and read by initRequestDevice to
	 * decide when to stop.
	 */
	private int groupIndex;//请求设备的组数
	private AnimationDrawable anim;
	/**
	 * Parallel to iconTitle; its length sets the grid's item count, and its order fixes the click
	 * positions.
	 */
	private int[] icon = new int[] { R.drawable.smart_device,//设备
			R.drawable.smart_area,//区域
			R.drawable.smart_scene};//场景

	private int[] iconTitle = new int[] { R.string.smart_main_device, //设备
			R.string.smart_main_area, 
			R.string.smart_main_scene };//场景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_smarthome);
		id = this.getIntent().getExtras().getInt("id");
		initView();
		initRequest();// 请求设备数量
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared request results so the next visit starts empty; the static scene UID
		// list is also emptied and set to null.
		anychatUtil.getInstance().clearData();
		if(SmartSceneActivity.sceneDeviceAllUid != null){
			SmartSceneActivity.sceneDeviceAllUid.clear();
			SmartSceneActivity.sceneDeviceAllUid = null;
		}
		super.onDestroy();
	}

	private void initView() {
		progress =  (ImageView) findViewById(R.id.main_smart_progress);
		progress.setVisibility(View.VISIBLE);
		// The progress view's background must be an AnimationDrawable, or this cast fails.
		anim = (AnimationDrawable) progress.getBackground();
		anim.start();
		textDevice = (TextView) findViewById(R.id.main_no_device);
		Button back = (Button) findViewById(R.id.btn_smart_back);
		mainGridview  = (PullToRefreshGridView) findViewById(R.id.main_gridview);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 请求设备总数
	 */
	private void initRequest() {
		byte[] value = RequestSmart.requestRefresh();
		anychatUtil.getInstance().sendRequest(id, value, new anychatUtil.AnychatCallback() {
			public void onSuccess(String TAG) {
				// Posted on every success, before the tag is checked.
				EventBus.getDefault().post("connectLan");//连接局域网
				// A missing count is handled like a failure with a null tag.
				if(TAG == null){
					OnFail(TAG);
					return;
				}
				// The tag carries the device count as a decimal string.
				int deviceCount = Integer.parseInt(TAG);//有多少设备
				if(deviceCount == 0){
					runOnUiThread(() -> {
						textDevice.setText(R.string.smart_link_no_device);
						textDevice.setVisibility(View.VISIBLE);
						anim.stop();
						progress.setVisibility(View.GONE);
						if(isRefresh){
							mainGridview.onRefreshComplete();
						}
					});
					return;
				}
				// Ceiling division by seven: 15 devices give 2+1 = 3 pages, and 14 give 2.
				if (deviceCount % 7 != 0) {//每七个一组
					groupIndex = (deviceCount / 7) + 1;
				} else {
					groupIndex = deviceCount / 7;
				}
				// Pages are numbered from 1.
				initRequestDevice(1);
			}
			public void OnFail(String TAG) {
				runOnUiThread(new Runnable() {
					public void run() {
						// During a refresh, failures only toast and end the pull. On the first
						// load they replace the spinner with a message chosen by the tag.
						if(isRefresh){
							BaseMethod.showToast(R.string.failure, SmartHomeMainActivity.this);
							mainGridview.onRefreshComplete();
						}else{
							if("timeout".equals(TAG)){
								textDevice.setText(R.string.str_request_data_outime);
							}else{
								textDevice.setVisibility(View.VISIBLE);
								if(TAG != null && TAG.equals("0")){//没有设备
									textDevice.setText(R.string.smart_link_no_device);
								}else{
									textDevice.setText(R.string.smart_link_fail);//连接失败
								}
							}
							anim.stop();
							progress.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}
	private void initRequestDevice(final int page) {
		byte[] value = RequestSmart.requestdevice(page+"");//请求设备信息，传入的是设备第几个组，每组最多7个设备
		anychatUtil.getInstance().sendRequest(id, value, new anychatUtil.AnychatCallback() {
			public void onSuccess(String TAG) {
				// Pages are requested one at a time: with groupIndex 3, the successes of pages 1
				// and 2 request pages 2 and 3, and page 3 moves on.
				if (page < groupIndex) {
					initRequestDevice(page+1);
					return;
				}
				// Only the first load goes on to scenes and areas; a refresh just ends the pull
				// animation.
				if(!isRefresh){
					requestSceneAndAreaName();//请求场景信息
				}else{
					mainGridview.onRefreshComplete();
				}
			}
			public void OnFail(final String TAG) {
				// A timeout comes on the timer's thread, so the views change on the UI thread.
				runOnUiThread(() -> {
				if(isRefresh){
					BaseMethod.showToast(R.string.smart_reques_data_fail, SmartHomeMainActivity.this);
					if(mainGridview.isRefreshing()){
						mainGridview.onRefreshComplete();
					}
				}else{
					if(TAG.equals("timeout")){
						textDevice.setText(R.string.str_request_data_outime);
					}else{
						textDevice.setText(R.string.smart_link_no_device);
					}
					textDevice.setVisibility(View.VISIBLE);
					anim.stop();
					progress.setVisibility(View.GONE);
				}
				});
			}
		});
	}
	private void requestSceneAndAreaName() {
		byte[] value = RequestSmart.requestScene();
		anychatUtil.getInstance().sendRequest(id, value, new anychatUtil.AnychatCallback() {
			public void onSuccess(String TAG) {
				//获取场景后请求所有区域名称和Uid
				requestAllArea();
			}
			// A scene failure still moves on to the area request, so the grid is shown either way.
			public void OnFail(String TAG) {
				toastShow(R.string.smart_scene_no_data);//场景无数据
				requestAllArea();
			}
		});
	}
	private void requestAllArea() {
		byte[] value = RequestSmart.requestArea();
		anychatUtil.getInstance().sendRequest(id, value, new anychatUtil.AnychatCallback() {
			public void onSuccess(String TAG) {
				refreshData();
			}
			// An area failure still calls refreshData, so the grid appears even without area data.
			public void OnFail(String TAG) {
				toastShow(R.string.smart_area_no_data);//区域无数据
				refreshData();
			}
		});
	}
	/**
	 * Routes the toast through runOnUiThread so the request callbacks can call it.
	 */
	private void toastShow(final int info){
		runOnUiThread(() -> BaseMethod.showToast(info, getApplicationContext()));
	}
	/**
	 * Reached only through the first-load chain while isRefresh is false, so the listener, adapter
	 * and click handler are installed once. Setting isRefresh first makes every later initRequest
	 * pass a refresh.
	 */
	private void refreshData(){
		isRefresh = true;
		anim.stop();
		progress.setVisibility(View.GONE);
		textDevice.setVisibility(View.INVISIBLE);
		mainGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Labels the pull header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(SmartHomeMainActivity.this,
						System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The cached area device UIDs are dropped before the full request chain runs
				// again.
				if(SmartArea3DActivity.areaDeviceAllUid != null){//清除所有设备区域信息
					SmartArea3DActivity.areaDeviceAllUid.clear();
				}
				initRequest();
			}
			// Pull-up has no action; only pull-down reloads.
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});
		GridView gridView = mainGridview.getRefreshableView();//获得gridView
		// Two columns hold the three entries from icon and iconTitle.
		gridView.setNumColumns(2);
		gridView.setAdapter(gridAdapter);
		registerForContextMenu(gridView);
		gridView.setOnItemClickListener(itemClick);
	}

	/**
	 * 设置设备区域信息
	 */
	private BaseAdapter gridAdapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.smart_main_item, null);
				holder = new ViewHolder();
				holder.iconName = (TextView) convertView.findViewById(R.id.smart_main_item_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.smart_main_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iconView.setImageResource(icon[position]);//设置图片
			holder.iconName.setText(iconTitle[position]);//设置名称
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return icon[position];
		}

		public int getCount() {
			return icon.length;
		}
	};
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = null;
			// Positions follow the order of icon and iconTitle: 0 device types, 1 areas, 2 scenes,
			// and each screen gets the same id.
			switch (position) {
			case 0:
				//位置0-设备
				intent = new Intent(SmartHomeMainActivity.this, SmartDeviceTypeActivity.class);//这个是设备类型列表页面
				intent.putExtra("id", SmartHomeMainActivity.this.id);
				startActivity(intent);
				break;
			case 1:
				//位置1-区域
				intent = new Intent(SmartHomeMainActivity.this, SmartArea3DActivity.class);//这个是区域列表页面
				intent.putExtra("id", SmartHomeMainActivity.this.id);
				startActivity(intent);
				break;
			case 2:
				//位置2-场景
				intent = new Intent(SmartHomeMainActivity.this, SmartSceneActivity.class);//这个是场景列表页面
				intent.putExtra("id", SmartHomeMainActivity.this.id);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	public class ViewHolder {
		ImageView iconView;
		TextView iconName;
	}

}
