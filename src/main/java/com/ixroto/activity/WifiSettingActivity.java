/*
 * Lets the user join a device hotspot whose SSID contains WIFI_HOT_NAME, then pick another network
 * and send its credentials to that device over HTTP. onCreate registers wifiRecver and asks for
 * location permission. The search button, once location is on, enables Wi-Fi and starts a scan.
 * The receiver filters each scan result list according to wifiName, which holds the connected
 * hotspot's SSID or null. Clicks on the list either connect to the hotspot or collect a password
 * and post it on a worker thread, and the outcome returns to the UI through runOnUiThread and
 * MyHandler.
 */
package com.ixroto.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroto.R;
import com.ixroto.adapter.WifiListAdapter;
import com.ixroto.appllication.MainApplication;
import com.ixroto.permission.PermissionUtils;
import com.ixroto.permission.request.IRequestPermissions;
import com.ixroto.permission.request.RequestPermissions;
import com.ixroto.permission.requestresult.IRequestPermissionsResult;
import com.ixroto.permission.requestresult.RequestPermissionsResultSetApp;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSettingActivity extends BaseAppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "WifiSettingActivity";
	/**
	 * Matched with contains(), never equals, against SSIDs to recognise the device hotspot in scan
	 * filtering, connection tracking and item clicks.
	 */
	private static final String WIFI_HOT_NAME = "IxroTo";
	private WifiManager wifiManager;
	/**
	 * SSID of the connected hotspot as returned by getConnectionInfo, or null when not on it. It
	 * is set in the CONNECTED branch and cleared on DISCONNECTED or FAILED, and it decides both
	 * how scan results are filtered and what an item click does.
	 */
	private String wifiName = null;
	private TextView txNetStatus, txLinkStep;
	private WifiListAdapter wifiListAdapter;
	IRequestPermissions requestPermissions = RequestPermissions.getInstance();
	IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
	/**
	 * Created on the UI thread by createProgress and dismissed through the DIALOG_DIS message sent
	 * to mHandler.
	 */
	private ProgressDialog dialog;
	private MyHandler mHandler;
	private static final int DIALOG_DIS = 0x100;
	/**
	 * Encryption code "1", "2" or "3" derived from ScanResult.capabilities in onItemClick. It is a
	 * field so that the password dialog's worker thread reads the value chosen for the clicked
	 * network.
	 */
	String type = null;

	/**
	 * Holds the activity only weakly, so a pending message does not keep it alive. It is created
	 * in onCreate on the main thread, so handleMessage runs there too.
	 */
	private static class MyHandler extends Handler {
        WeakReference<WifiSettingActivity> reference;
        public MyHandler(WifiSettingActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiSettingActivity activity = reference.get();
            switch (msg.what) {
                case DIALOG_DIS:
                    // The isShowing check covers a dialog the user already cancelled, since
                    // createProgress makes it cancelable.
                    if (activity.dialog.isShowing())
                        activity.dialog.dismiss();
                    break;
            }
        }
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_setting);
		// Paired with removeActivity in onDestroy.
		MainApplication.getInstance().addActivity(this);
		mHandler = new MyHandler(this);
		wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		initUI();
		// The receiver is registered before the permission check, so an early finish() still
		// reaches onDestroy, where it is unregistered.
		initBroadcastReceiver();
		// When the permission helper reports false, the screen closes; onRequestPermissionsResult
		// does the same on a later denial.
		if (!requestPermissions()) {// 检测权限
			finish();
		}
	}

	/**
	 * Most views are looked up by name through MResource, but wifi_search uses R.id directly.
	 * onClick compares both through MResource, so the two forms must resolve to the same id.
	 */
	private void initUI() {

		findViewById(MResource.getIdByName("R.id.btn_smart_back"))
				.setOnClickListener(this);
		findViewById(R.id.wifi_search).setOnClickListener(this);
		TextView txTitle = (TextView) findViewById(MResource
				.getIdByName("R.id.smart_title"));
		txTitle.setText(R.string.new_wifi_cat_setting);
		txNetStatus = (TextView) findViewById(MResource
				.getIdByName("R.id.net_statue"));
		txLinkStep = (TextView) findViewById(MResource
				.getIdByName("R.id.link_step"));
		ListView wifiList = (ListView) findViewById(MResource
				.getIdByName("R.id.wifi_list"));
		wifiListAdapter = new WifiListAdapter(this, MResource
				.getIdByName("R.layout.wifi_list_item"));
		wifiList.setAdapter(wifiListAdapter);
		wifiList.setOnItemClickListener(this);
	}

	/**
	 * Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in wifiRecver. If the radio was off,
	 * the WIFI_STATE_ENABLED broadcast also triggers a scan once it is on.
	 */
	private void searchWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		wifiManager.startScan();
	}

	/**
	 * From KitKat on, reads LOCATION_MODE and treats any mode but OFF as enabled, and a missing
	 * setting as disabled. Older versions count location as on when the allowed-providers string
	 * is non-empty.
	 */
	public boolean isLocationEnabled() {
        //定位服务是否已经开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same request code that openLocation uses. resultCode is not consulted; the setting is
		// re-read, and a scan starts only if location is now on.
		if (requestCode == 0x03e9) {
            if (isLocationEnabled()) {
                Toast.makeText(this, getString(R.string.loacation_service_start_suc), Toast.LENGTH_SHORT).show();
                searchWifi();
            } else {
                Toast.makeText(this, getString(R.string.location_service_start_fail), Toast.LENGTH_SHORT).show();
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
     * 打开定位功能设置界面
     */
    private final void openLocation() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, 0x03e9);
    }

    /**
     * Only the positive button does anything, opening location settings; the negative button just
     * closes the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.tip));
        dialog.setMessage(getString(R.string.open_location_service));
        dialog.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openLocation();
                    }
                });
        dialog.setNegativeButton(getString(R.string.cancel),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
		unregisterReceiver(wifiRecver);
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared through MResource lookups, matching how initUI bound the listeners.
		if (id == MResource.getIdByName("R.id.btn_smart_back")) {
			finish();
		} else if (id == MResource.getIdByName("R.id.wifi_search")) {
			// Scanning is started only when location is on; otherwise the user is sent toward the
			// settings dialog.
			if(!isLocationEnabled()) {
                showInfoDialog();
            }else {
                searchWifi();
            }
		}
	}

	/**
	 * Handles the three actions registered in initBroadcastReceiver: scan results refill the list,
	 * radio state changes rescan or clear it, and network state changes update the status texts
	 * and wifiName.
	 */
	private BroadcastReceiver wifiRecver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyLog.d(TAG, "action =  " + action);
			if (action
					.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) { // wifi扫描结果
				List<ScanResult> wifiList = wifiManager.getScanResults();
				MyLog.d(TAG, "wifi扫描到可用WiFi  " + wifiList.size());
				// On the hotspot, the first hotspot entry is dropped so the user picks another
				// network to hand over. Example: a scan of [IxroToA, Home, IxroToB] becomes [Home,
				// IxroToB] here, and [IxroToA] in the other branch.
				if (wifiName != null) {
					for (Iterator<ScanResult> iterator = wifiList.iterator(); iterator
							.hasNext();) {
						ScanResult scanResult = iterator.next();
						if (scanResult.SSID.contains(WIFI_HOT_NAME)) {
							iterator.remove();
							break;
						}
					}
				} else {

					MyLog.d(TAG, "wifi扫描到可用WiFi1234  " + wifiList.size());
					ScanResult myDevice = null;
					for (ScanResult scanResult : wifiList) {
						MyLog.d(TAG, "SSID = " + scanResult.SSID);
						if (scanResult.SSID.contains(WIFI_HOT_NAME)) {
							myDevice = scanResult;
							break;
						}
					}
					// Off the hotspot, the list is cut down to at most the first hotspot found, so
					// only the device can be chosen.
					wifiList.clear();
					if (myDevice != null) {
						wifiList.add(myDevice);
					}
				}

				// The adapter contents are replaced wholesale on every scan.
				wifiListAdapter.clear();
				wifiListAdapter.addAll(wifiList);
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { // wifi状态改变
				MyLog.d(TAG, "wifi状态");
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				// Enabling the radio starts a scan; disabling it empties the list. Other states
				// are ignored.
				if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					wifiManager.startScan();
				} else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					wifiListAdapter.clear();
				}
			} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){ //wifi连接断开
				MyLog.d(TAG, "wifi连接或断开");
				NetworkInfo netWorkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = netWorkInfo.getDetailedState();
				// The hint to join the hotspot shows for every network event while wifiName is
				// null.
				if (wifiName == null) {
					txLinkStep.setText(getString(MResource
							.getIdByName("R.string.new_wifi_link_hot"))
							+ WIFI_HOT_NAME);
				}
				// Clearing wifiName makes the next scan show only the hotspot again.
				if (state == DetailedState.DISCONNECTED) {
					wifiName = null;
					txNetStatus.setText(MResource
							.getIdByName("R.string.new_wifi_disconnected"));
				} else if (state == DetailedState.CONNECTED){
					WifiInfo info = wifiManager.getConnectionInfo();
					txNetStatus.setText(getString(MResource
							.getIdByName("R.string.new_wifi_connected"))
							+ info.getSSID());
					// Only a hotspot connection sets wifiName. The fresh scan then refilters the
					// list to the other networks.
					if (info.getSSID().contains(WIFI_HOT_NAME)) {
						wifiName = info.getSSID();
						txLinkStep.setText(MResource
								.getIdByName("R.string.new_wifi_select_to_connected"));
						wifiManager.startScan();
					}
				}  else if (state == DetailedState.CONNECTING){
					txNetStatus.setText(MResource
							.getIdByName("R.string.new_wifi_connecting"));
				}else if (state == DetailedState.AUTHENTICATING){
					txNetStatus.setText(MResource
							.getIdByName("R.string.new_wifi_authentication"));
				}else if (state == DetailedState.OBTAINING_IPADDR){
					txNetStatus.setText(MResource
							.getIdByName("R.string.new_wifi_get_ip"));
				}else if (state == DetailedState.FAILED){
					txNetStatus.setText(MResource
							.getIdByName("R.string.new_wifi_connect_fail"));
					// A failed connection resets wifiName, as DISCONNECTED does.
					wifiName = null;
				}
			}
		}
	};

	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiRecver, intentFilter);
	}

	/**
	 * Lets the worker thread in onItemClick show toasts, which must be shown on the UI thread.
	 */
	private void showToashInThread(final String info) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(WifiSettingActivity.this, info, Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		final ScanResult scanResult = (ScanResult) adapterView.getItemAtPosition(position);
		final String ssid = scanResult.SSID;
		MyLog.d(TAG, "wifiName = " + wifiName);
		// The click is handled by connection state: on the hotspot, a non-hotspot network is
		// configured; off it, only a hotspot entry can be joined.
		if (wifiName != null && wifiName.contains(WIFI_HOT_NAME)) {
			if (ssid.contains(WIFI_HOT_NAME)) {
				BaseMethod
						.showToast(
								WIFI_HOT_NAME
										+ getString(MResource
												.getIdByName("R.string.new_wifi_hot_connected")),
								this.getApplicationContext());
			} else {
				// WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives "3", "[WEP][ESS]"
				// gives "2" and "[ESS]" gives "1". Empty capabilities leave type at its previous
				// value.
				final String cap = scanResult.capabilities; //得到加密方式
				if(!TextUtils.isEmpty(cap)){
					if(cap.contains("WPA") || cap.contains("wpa")){
						type = "3"; //WPA
					}else if(cap.contains("WEP") || cap.contains("wep")){
						type = "2"; //WEP
					}else{
						type = "1"; // 无加密
					}
				}
				final EditText editText = new EditText(this);
				new AlertDialog.Builder(this)
						.setTitle(
								MResource
										.getIdByName("R.string.new_wifi_enter_password"))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(editText)
						.setPositiveButton(
								MResource.getIdByName("R.string.ok"),new DialogInterface.OnClickListener() {// 输入密码确定按钮

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										MyLog.d(TAG, "SSID = " + ssid + "  type = " + type);
										// The HTTP request runs off the UI thread, and every UI
										// step inside is posted back to it.
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												// Posts to the UI thread and returns at once, so the
												// progress dialog may appear after the request has
												// already started.
												createProgress();
												String password = editText.getText().toString();
												// The body is built by Utils from the clicked SSID,
												// the typed password, type and an empty fourth
												// value. A JSON reply with a "status" key is
												// expected.
												String result = Utils
														.sendWifiPostResquest(
																"http://192.168.43.1:8888/dosetting?type=sendwifi",
																Utils.getWifiSSIDWithPsw(ssid, password, type, ""),
																"UTF-8");
												MyLog.d(TAG, "backstatus = " + result);
												// This dialog is the onClick parameter, the password
												// prompt; the progress dialog is closed by the
												// handler message on the next line.
												dialog.dismiss();
												mHandler.sendEmptyMessage(DIALOG_DIS);
												// An empty or null reply, any status other than
												// "success", or unparsable JSON each show failure.
												// Valid JSON without "status" shows nothing.
												if(result != null && result.length() > 0){
													try {
														JSONObject json = new JSONObject(result);
														if(json.has("status")){
															String status = json.getString("status");
															if("success".contentEquals(status)){
																showToashInThread(getString(R.string.success));
																
															}else{
																showToashInThread(getString(R.string.failure));
															}
														}
													} catch (JSONException e) {
														e.printStackTrace();
														showToashInThread(getString(R.string.failure));
													}
												}else{
													showToashInThread(getString(R.string.failure));
												}
											}
										}).start();
									}

								})
						.setNegativeButton(
								MResource.getIdByName("R.string.cancel"), null)
						.create().show();
			}
		} else {
			if (ssid.contains(WIFI_HOT_NAME)) {
				// A saved configuration for the hotspot is reused as is; otherwise a new one is
				// built from the scanned capabilities and a fixed password.
				WifiConfiguration config = isExsits(ssid);
				if (config == null) { // 如果config没有保存过SSID
					final String cap = scanResult.capabilities; //得到加密方式
					if(!TextUtils.isEmpty(cap)){
						if(cap.contains("WPA") || cap.contains("wpa")){
							type = "3"; //WPA
						}else if(cap.contains("WEP") || cap.contains("wep")){
							type = "2"; //WEP
						}else{
							type = "1"; // 无加密
						}
					}
					WifiConfiguration wifiCfg = createWifiInfo(ssid,
							"123456789",Integer.parseInt(type));
					connect(wifiCfg);
				} else {// 配置过
					connect(config);
				}
			} else {
				BaseMethod.showToast(
						getResources()
								.getString(
										MResource
												.getIdByName("R.string.new_wifi_link_hot"))
								+ WIFI_HOT_NAME, getApplicationContext());
			}
		}
	}

	/**
	 * The dialog is indeterminate and cancelable; the worker thread's DIALOG_DIS message dismisses
	 * it.
	 */
	public void createProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = ProgressDialog.show(WifiSettingActivity.this, null,
						getResources().getString(
								MResource.getIdByName("R.string.new_wifi_setting")), true);
				dialog.setCancelable(true);
			}
		});
	}

	/**
	 * Builds a configuration for the given type code: 1 is open with key management NONE, 2 is WEP
	 * with a shared key, and 3 is WPA-PSK allowing TKIP and CCMP. Any other code returns null. The
	 * SSID and keys are wrapped in double quotes, the form WifiConfiguration uses for ASCII
	 * values.
	 */
	public WifiConfiguration createWifiInfo(String SSID, String Password, int Type) {
		Log.w("AAA", "SSID = " + SSID + "type =" + Type);
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// isExsits compares against this same quoted form.
		config.SSID = "\"" + SSID + "\"";
		if (Type == 1) // WIFICIPHER_NOPASS
		{
			config.wepKeys[0] = "\"" + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		else if (Type == 2) // WIFICIPHER_WEP
		{
			config.wepKeys[0] = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		else if (Type == 3) //WIFICIPHER_WPA
		{
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		} else {
			return null;
		}
		return config;
	}

	/**
	 * Looks up a saved network by its quoted SSID. It returns null when the manager gives no list
	 * or when nothing matches.
	 */
	private WifiConfiguration isExsits(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration wifiConfiguration : configs) {
			if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/**
	 * Both location permissions are requested under PermissionUtils.ResultCode1; the outcome comes
	 * back in onRequestPermissionsResult.
	 */
	private boolean requestPermissions() {
		String[] permissions = new String[]{//需要请求的权限
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		};
		return requestPermissions.requestPermissions(this, permissions, PermissionUtils.ResultCode1);
	}

	/**
	 * Shows the connecting status, adds the configuration, then enables the returned network id
	 * with disableOthers set to true. The connection's progress then comes back through
	 * NETWORK_STATE_CHANGED_ACTION in wifiRecver.
	 */
	private void connect(WifiConfiguration wifiCfg) {
		txNetStatus.setText(MResource
				.getIdByName("R.string.new_wifi_connecting"));
		int netWorkId = wifiManager.addNetwork(wifiCfg);
		boolean bollean = wifiManager.enableNetwork(netWorkId, true);
		Log.d("sss",
				wifiCfg.SSID + "   " + bollean
						+ "  " + netWorkId);
	}

	/**
	 * Closes the screen when the permission helper reports a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//封装的权限请求结果方法，返回判断结果，true：有权限；false：权限被拒绝
		if (!requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults)) {
			finish();
		}
	}
}
