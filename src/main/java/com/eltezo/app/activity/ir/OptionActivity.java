/*
 * Shows the devices of one IR group in a grid and opens the matching control screen for each.
 * initDatas finds or creates the ETGroup whose uid equals the current zig device's uid, stores it
 * in ETGlobal.mCurrentGroup, and then drops groups with no matching 0x161 device. GridAdapter
 * reads ETGlobal.mCurrentGroup on every call, so a change to the group only needs notifyData. Item
 * clicks and long clicks first put the tapped device in ETGlobal.mCurrentDevice, which the
 * launched screen and the delete dialog then use. The page is saved after a delete and again in
 * onDestroy.
 */
package com.eltezo.app.activity.ir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltezo.app.bean.ir.ETDevice;
import com.eltezo.app.bean.ir.ETGlobal;
import com.eltezo.app.bean.ir.ETGroup;
import com.eltezo.zllctl.DeviceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

import java.util.List;

public class OptionActivity extends Activity {
	
	String TAG="OptionActivity";
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	private Button imgAdd;
	
	/**
	 * The order matters: initDatas needs mGridView from initViews to attach the adapter, and
	 * initEvents puts listeners on mGridView and imgAdd.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_option);
		
		initViews();
		initDatas();
		initEvents();
		
	}
	
	/**
	 * Refreshes the grid on return, so devices added in DeviceOptionActivity show without
	 * rebuilding the adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		notifyData();
	}
	
	private void initViews() {
		
		mGridView=(GridView) findViewById(R.id.grid);
		imgAdd=(Button) findViewById(R.id.btn_smart);
		imgAdd.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.smart_title)).setText(R.string.zig_device_detail);
		
	}
	
	/**
	 * Links the current zig device to its group by uid. For example, with current uid 7 and groups
	 * with uids [3, 7], the second group becomes ETGlobal.mCurrentGroup and no group is added.
	 */
	private void initDatas() {
		
		List<ETGroup> list= ETGlobal.mPage.GetGroupList();
		
		// count is taken before any group is added. It is both the new group's location id and the
		// start index of the pruning loop below.
		int count = list.size();
		
		boolean isNew=true;
		for(int i=0;i<list.size();i++){
			int uid=list.get(i).GetUid();
			if(MainApplication.zigData.mCurrentDeviceInfo.getUId() == uid){
				ETGlobal.mCurrentGroup=list.get(i);
				
				isNew=false;
				break;
			}
		}
		// When no group matches, a group named after the device is created with the fixed type
		// 16777216 and location id count. For example, with 2 existing groups its location id is
		// 2.
		if(isNew){
			//添加新组
			ETGroup group=new ETGroup();
			group.SetGroupName(MainApplication.zigData.mCurrentDeviceInfo.getDeviceName());
			group.SetGroupType(16777216);
			group.SetUid(MainApplication.zigData.mCurrentDeviceInfo.getUId());
			group.SetLocationId(count);
			ETGlobal.mPage.AddGroup(group);
			ETGlobal.mCurrentGroup = group;
		}

	// drop groups that no longer match a device with id 0x161; walk backwards so removals don't shift unvisited entries
	for(int i = count - 1;i>=0;i--){
		int uid=list.get(i).GetUid();
		boolean isDelete=true;
		for(DeviceInfo deviceInfo:MainApplication.zigData.deviceInfoList){
			if(deviceInfo.getDeviceId() == 0x161 ){
				if(deviceInfo.getUId()==uid){
					isDelete=false;
					break;
				}
			}

		}
		if(isDelete){
			list.remove(list.get(i));
		}
		
	}
		
		// The adapter is built only after mCurrentGroup is set, because getCount and getView
		// dereference it.
		mGridAdapter = new GridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
	}
	
	private void initEvents() {
		
		OptionActivity activity=this;
		
		findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
		
		// known is true when the device state equals 50331651. STB, TV and DVD types open the Know
		// screen when known and the Study screen otherwise. The air type always opens
		// DeviceKnowAirActivity, projector and fan always open the Study screen, and any other
		// type does nothing.
		mGridView.setOnItemClickListener((parent, view, position, id) -> {
			
			ETGlobal.mCurrentDevice = (ETDevice) parent.getItemAtPosition(position);
			boolean known = ETGlobal.mCurrentDevice.GetDeviceState()==50331651;
			switch (ETGlobal.mCurrentDevice.GetDeviceType()){
				case 33554433:
					activity.startDeviceAcitity(DeviceKnowAirActivity.class,null);
					break;
				case 33554438:
					MyLog.d(TAG, "进入网络机顶盒控制");
					if(known){
						activity.startDeviceAcitity(DeviceKnowDvdActivity.class,"STB");
					}else{
						activity.startDeviceAcitity(DeviceStudyDvdActivity.class,"STB");
					}

					break;

				case 33554439://进入电视遥控器
					MyLog.d(TAG, "进入电视遥控器");
					if(known){
						activity.startDeviceAcitity(DeviceKnowDvdActivity.class,"TV");
					}else{
						activity.startDeviceAcitity(DeviceStudyDvdActivity.class,"TV");
					}

					break;
				case 33554437:
					MyLog.d(TAG, "进入投影仪");
					activity.startDeviceAcitity(DeviceStudyDvdActivity.class,"PJT");
					break;
				case 33554434:
					if(known){
						activity.startDeviceAcitity(DeviceKnowDvdActivity.class,"DVD");
					}else{
						activity.startDeviceAcitity(DeviceStudyDvdActivity.class,"DVD");
					}
					break;
				case 33554435:
					MyLog.d(TAG, "进入风扇");
					activity.startDeviceAcitity(DeviceStudyDvdActivity.class,"FAN");
					break;
				default:
					break;

			}
		});
		
		// Returning true consumes the long press, so the item click handler does not also launch a
		// screen.
		mGridView.setOnItemLongClickListener((parent, view, position, id) -> {
			
			ETGlobal.mCurrentDevice = (ETDevice) parent.getItemAtPosition(position);
			
			activity.dealDelete();
			
			return true;
		});
		
		// ETGlobal.mCurrentOption is set to 2 before DeviceOptionActivity starts, so that screen
		// can read it.
		imgAdd.setOnClickListener(v -> {
			
			ETGlobal.mCurrentOption =2;
			activity.startActivity(new Intent(activity,DeviceOptionActivity.class));
			
		});
		
		
	}
	
	/**显示删除提示框*/
	protected void dealDelete() {
		
		// Opens a confirm dialog for the device stored by the long click. Touching outside the
		// dialog does not close it, so only the two buttons can.
		final Dialog dialog = new Dialog(OptionActivity.this,R.style.CommonDialog);
		dialog.setCanceledOnTouchOutside(false);
		View v=getLayoutInflater().inflate(R.layout.dialog_zig_delete, null);
		TextView tvName=(TextView) v.findViewById(R.id.tv_zig_dialog_delete);
		tvName.setText(ETGlobal.mCurrentDevice.GetDeviceName());
		//确认删除
		v.findViewById(R.id.btn_zig_resume).setOnClickListener(v1 -> {
			
			// Removes the device from the current group, resets the device index to -1 and saves
			// the page, then redraws the grid from the changed group.
			ETGlobal.mCurrentGroup.RemoveDevice(ETGlobal.mCurrentDevice);
			
			ETGlobal.mPage.getInfo().SetDeviceIndex(-1);
			ETGlobal.mPage.save();
			
			notifyData();
			
			dialog.dismiss();
		});
		
		v.findViewById(R.id.btn_zig_cancel).setOnClickListener(v12 -> dialog.dismiss());
		
		dialog.setContentView(v);
		dialog.show();
	}
	
	/**
	 * devName travels as the "devicetype" extra. It is null for the air screen.
	 */
	private void startDeviceAcitity(Class<?> activity,String devName){
		Intent intent = new Intent();
		intent.setClass(this, activity);
		intent.putExtra("devicetype", devName);
		startActivity(intent);
		
	}
	
	/**
	 * The null check skips the refresh whenever the adapter has not been created yet.
	 */
	private void notifyData() {
		//刷新数据
		if(mGridAdapter!=null)
			mGridAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(ETGlobal.mPage!=null)
			ETGlobal.mPage.save();
		
	}
	
	/**
	 * Holds no copy of the devices; count, items and views all come from ETGlobal.mCurrentGroup at
	 * call time.
	 */
	private class GridAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ETGlobal.mCurrentGroup.GetDeviceCount();
		}

		@Override
		public Object getItem(int position) {
			return ETGlobal.mCurrentGroup.GetDevice(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes when an earlier device is removed.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the icon and name views only for a new row. Recycled rows reuse
			// the ViewHolder stored in the tag.
			if ( null == convertView ){
				convertView = mInflater.inflate(R.layout.item_et_device_grid, null);
				holder = new ViewHolder();
				holder.itemIcon = (ImageView)convertView.findViewById(R.id.image_grid_item);
				holder.itemName = (TextView)convertView.findViewById(R.id.text_grid_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// GetDeviceRes is an index into ETGlobal.mDeviceImages, not a resource id.
			holder.itemIcon.setImageResource(
					ETGlobal.mDeviceImages[ETGlobal.mCurrentGroup.GetDevice(position).GetDeviceRes()]);
			holder.itemName.setText(ETGlobal.mCurrentGroup.GetDevice(position).GetDeviceName());
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView itemIcon;
			TextView itemName;
		}
		
	}
}
