/*
 * Lets the user bind the scene switch passed in the intent either to controllable devices, at most
 * three, or to a scene. initData builds both lists from the shared zigData. onStart asks the
 * Serial for the current bindings. bindCallBack turns each SceneSwitchBind reply into item flags
 * and tarUid. A tap goes through dealItemClick, sometimes via a confirmation dialog, then
 * schedules a fresh bind-info request and posts the row position. bind receives that position on a
 * background thread and sends the command. The static flags isBindDevice and showBindDevice are
 * shared by all of these steps.
 */
package com.eltezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltezo.app.adapter.SceneSwitchAdapter;
import com.eltezo.app.bean.SceneSwitchBindItem;
import com.eltezo.app.busbean.SceneSwitchBind;
import com.eltezo.app.utils.Constant;
import com.eltezo.zllctl.DeviceInfo;
import com.eltezo.zllctl.SenceInfo;
import com.ixroto.activity.R;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneSwitchDeviceActivity extends BaseActivity{
	private static final String TAG = "SceneSwitchDeviceActivi";
    private DeviceInfo deviceInfo;
	private RecyclerView rv_bind;
	/**
	 * Kept index-aligned with deviceNameData, because bind looks up the device by the row
	 * position.
	 */
	private List<DeviceInfo> deviceInfoData;
	private List<SceneSwitchBindItem> deviceNameData;
	private List<SceneSwitchBindItem> sceneNameData;
    /**
     * UIDs of the devices bound to this switch, taken from the latest device reply; null before
     * any reply and after a scene reply.
     */
    private int[] tarUid;
    private SceneSwitchAdapter adapter;
    /**
     * Starts true, so until a reply arrives a tap on the scene list with devices bound asks for
     * confirmation only once tarUid is filled.
     */
    public static boolean isBindDevice = true;//标记当前绑定的是否为设备
    public static boolean showBindDevice;//标记当前列表显示的是否为设备

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_switch_device);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		initData();
		initView();
		dealItemClick();
	}

    private void dealItemClick() {
		// The position posted to the bus is read by bind against whichever list showBindDevice
		// names, so the flag must not change between the tap and the post.
		adapter.setOnItemChildClickListener((adapter1, view, position) -> {
			SceneSwitchBindItem bindItem = (SceneSwitchBindItem) adapter1.getItem(position);
			if(showBindDevice){//若当前显示的是设备列表
                // The switch is bound to a scene, so the user first confirms with the unbind-scene
                // message.
                if(!isBindDevice){//若当前绑定的是场景，需先确认解除场景绑定
					dealClearBindData(bindItem , getString(R.string.zig_bind_unbind_scene), position);
				}else{//若当前已绑定设备，对绑定列表数量做判断
                    // With three devices bound, tapping an unbound device shows the limit toast,
                    // while tapping a bound one still goes ahead and unbinds it.
                    if(!bindItem.isBind() && (tarUid != null && tarUid.length >= 3)){//若未绑定，且当前已绑定三个及以上
                        BaseMethod.showToast(R.string.zig_bind_has_max, this);
                    }else{
						timerGetInfo();
                        EventBus.getDefault().post(position);
                        // Unbinding the only bound device leaves none, so that item is cleared and
                        // the list redrawn here without waiting for bindCallBack.
                        if(bindItem.isBind() && (tarUid != null && tarUid.length == 1)){//若退订后为空
							bindItem.setBind(!(bindItem.isBind()));
							adapter.notifyDataSetChanged();
						}
                    }
                }
            }else{//若当前显示的是场景
                // Devices are bound, so choosing a scene first needs confirmation with the
                // unbind-device message.
                if(isBindDevice && tarUid != null && tarUid.length > 0){//若当前已绑定设备，需先确认解除设备绑定
					dealClearBindData(bindItem , getString(R.string.zig_bind_unbind_device), position);
                }else{
					timerGetInfo();
                    EventBus.getDefault().post(position);
                }
            }
		});
	}

    /**
     * The confirm button repeats the same device-limit and last-device checks as the direct tap
     * path. The dialog is widened after show, when its window exists: for example, on a
     * 1080-pixel-wide screen it becomes 918 pixels.
     */
    private void dealClearBindData(SceneSwitchBindItem bindItem, String msg, int position) {
        TextView textView = new TextView(this);
        textView.setText(msg);
        textView.setTextSize(18);
        AlertDialog udpDialog =new AlertDialog.Builder(this)
				.setTitle(R.string.remind)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, (dialog, which) ->
				{
					if(showBindDevice){//若当前显示的是设备列表
						if(!(bindItem.isBind()) && (tarUid != null && tarUid.length >= 3)){//若未绑定，且当前已绑定三个及以上
							BaseMethod.showToast(R.string.zig_bind_has_max, this);
						}else{
							timerGetInfo();
							EventBus.getDefault().post(position);
							if(bindItem.isBind() && (tarUid != null && tarUid.length == 1)){//若退订后为空
								bindItem.setBind(!(bindItem.isBind()));
								adapter.notifyDataSetChanged();
							}
						}
					}else{//若当前显示的是场景
                        timerGetInfo();
                        EventBus.getDefault().post(position);
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, which) ->
				{
					dialog.dismiss();
				})
				.create();
		udpDialog.show();
		WindowManager.LayoutParams lp= udpDialog.getWindow().getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		lp.width = (int) (outMetrics.widthPixels*0.85);
		udpDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows progress, then after 500 ms requests bind info on a new Timer thread. The
     * SceneSwitchBind reply hides the progress in bindCallBack.
     */
    private void timerGetInfo() {
		showProgress();
        new Timer().schedule(new TimerTask(){
			@Override
			public void run() {
				Constant.mSerial.getBindInfo();
			}
		},500);
	}

	@Override
	protected void onStart (){
		super.onStart();
		EventBus.getDefault().register(this);
		// Requested after registering, so the reply reaches bindCallBack on every start.
		Constant.mSerial.getBindInfo();
	}

	@Override
	protected void onStop (){
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		//绑定点击事件
		findViewById(R.id.btn_smart_back).setOnClickListener(v -> finish());
		((TextView)findViewById(R.id.smart_title)).setText(deviceInfo.getDeviceName());
		findViewById(R.id.btn_zig_bind_scene).setOnClickListener(v -> {
			// showBindDevice decides which list bind indexes into, so it is changed together with
			// the adapter data.
			showBindDevice = false;
			adapter.setNewData(sceneNameData);
		});
		findViewById(R.id.btn_zig_bind_device).setOnClickListener(v -> {
			showBindDevice = true;
			adapter.setNewData(deviceNameData);
		});
		rv_bind = (RecyclerView) findViewById(R.id.rv_bind_d_s);
		rv_bind.setLayoutManager(new LinearLayoutManager(this));
        // The screen opens on the scene list.
        showBindDevice = false;
        adapter = new SceneSwitchAdapter(R.layout.item_sceneswitch_bind, sceneNameData);
        rv_bind.setAdapter(adapter);
    }

	private void initData() {
		deviceInfoData = new ArrayList<>();
		deviceNameData = new ArrayList<>();
		sceneNameData = new ArrayList<>();
		//仅获取可绑定的设备
		for (DeviceInfo de : MainApplication.zigData.deviceInfoList) {
		    // The variable holds the icon resource, and only the four light, dimmer, socket and
		    // switch icons count as bindable.
		    int uId = de.getIconType();
		    if(uId == R.drawable.zig_device_light || uId == R.drawable.zig_device_light_dimmer || uId == R.drawable.zig_device_socket || uId == R.drawable.zig_device_switch){
				deviceInfoData.add(de);//保存可绑定的设备
				deviceNameData.add(new SceneSwitchBindItem(de.getDeviceName(), de.getUId(), false));
            }
		}
		for(SenceInfo info : MainApplication.zigData.sceneInfoList){
			if(info.getSenceId() != -1 && info.getSenceId() != -2){
                sceneNameData.add(new SceneSwitchBindItem(info.getSenceName(), info.getSenceId(), false));
            }
		}
	}

	//用于清除设备和场景列表的绑定状态
    private void initDataUnbind(String msg) {
        for (SceneSwitchBindItem sceneSwitchBindItem : deviceNameData) {
            sceneSwitchBindItem.setBind(false);
        }
        for (SceneSwitchBindItem sceneSwitchBindItem : sceneNameData) {
            sceneSwitchBindItem.setBind(false);
        }
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindCallBack(SceneSwitchBind sceneSwitchBind) {
		// Any reply ends the wait that timerGetInfo started.
		hideDialog();
        // Reset on every reply for this switch; only a device reply sets it again, so the
        // device-count checks see no devices after a scene reply.
        if(sceneSwitchBind.getUid() == deviceInfo.getUId()){
            tarUid = null;
        }
        String type = sceneSwitchBind.getType();
        if(type.equals("scene")){//若绑定的是场景
            // Replies for other switches are ignored.
            if(sceneSwitchBind.getUid() == deviceInfo.getUId()){//若当前点击的场景开关和绑定信息所属uid相同
                isBindDevice = false;
                initDataUnbind("scene");
                // All flags were cleared just above, so the toggle marks only the reported scene
                // as bound.
                for (SceneSwitchBindItem sceneSwitchBind1 : sceneNameData) {
                    if(sceneSwitchBind1.getId() == sceneSwitchBind.getSceneId()){
                        sceneSwitchBind1.setBind(!sceneSwitchBind1.isBind());
                        break;
                    }
                }
                // Redraws only when the scene list is on screen; otherwise the flags are shown
                // when that list is selected.
                if(!showBindDevice){
					adapter.notifyDataSetChanged();
				}
            }
        }else if(type.equals("device")){//若是绑定了设备
            if(sceneSwitchBind.getUid() == deviceInfo.getUId()){//如果当前点击的场景开关和绑定信息所属uid相同
                isBindDevice = true;
                initDataUnbind("device");
                tarUid = sceneSwitchBind.getTarUid();
                // For example, tarUid {12, 30} marks the items with ids 12 and 30 as bound and
                // leaves the rest cleared.
                for (SceneSwitchBindItem sceneSwitchBind1 : deviceNameData) {
                    for (int i : sceneSwitchBind.getTarUid()) {
                        if(sceneSwitchBind1.getId() == i){
                            sceneSwitchBind1.setBind(!sceneSwitchBind1.isBind());
                            break;
                        }
                    }
                }
                if(showBindDevice){
					adapter.notifyDataSetChanged();
				}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void bind(Integer position) {
        DeviceInfo bindDeviceInfo;
        if(showBindDevice){
            if(deviceNameData.get(position).isBind()){
                bindDeviceInfo = deviceInfoData.get(position);
				Constant.mSerial.unBindDevice(deviceInfo,bindDeviceInfo);
            }else{
				bindDeviceInfo = deviceInfoData.get(position);
				Constant.mSerial.bindDevices(deviceInfo,bindDeviceInfo);
            }
        }else{//绑定或取消绑定场景
            SceneSwitchBindItem sceneSwitchBindItem = sceneNameData.get(position);
			Constant.mSerial.ModifySceneSwitchZCL(deviceInfo,(byte) 4,(byte) sceneSwitchBindItem.getId());
        }
    }
}
