/*
 * Lists nearby Wi-Fi networks and turns a tapped one into a QR code payload. onCreate builds the
 * list, registers wifiRecver and requests location permissions. The search button requires the
 * location service, then enables Wi-Fi and starts a scan, and the receiver refills the adapter
 * when results arrive. Tapping a network sorts its security into "1", "2" or "3" and asks for a
 * password unless the network is open. It then passes a string built by Utils.getWifiSSIDWithPsw
 * to QRCodeActivity under the "json" extra, with a progress dialog that MyHandler dismisses.
 * Helpers also build a WifiConfiguration, find a saved network by quoted SSID, and add and enable
 * one.
 */
package com.ixroto.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroto.R;
import com.ixroto.adapter.WifiListAdapter;
import com.ixroto.appllication.MainApplication;
import com.ixroto.controlcenter.ControlCenter;
import com.ixroto.permission.PermissionUtils;
import com.ixroto.permission.request.IRequestPermissions;
import com.ixroto.permission.request.RequestPermissions;
import com.ixroto.permission.requestresult.IRequestPermissionsResult;
import com.ixroto.permission.requestresult.RequestPermissionsResultSetApp;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class WifiSettingActivity2 extends BaseAppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "WifiSettingActivity";
	private static final String WIFI_HOT_NAME = "IxroTo";
	private WifiManager wifiManager;

	/**
	 * Dismisses the progress dialog after QRCodeActivity is started; it holds the activity only
	 * weakly.
	 */
	private MyHandler mHandler;
	/**
	 * Message code sent from the password dialog and handled by MyHandler.
	 */
	private static final int DIALOG_DIS = 0x100;
	private WifiListAdapter wifiListAdapter;
	private TextView txLinkStep;
	private TextView txNetStatus;
	private String wifiName = null;
	/**
	 * Set by createProgress on the UI thread and read by MyHandler when DIALOG_DIS arrives.
	 */
	private ProgressDialog dialog;
	IRequestPermissions requestPermissions = RequestPermissions.getInstance();
	IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_setting2);
		MainApplication.getInstance().addActivity(this);
		mHandler = new MyHandler(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		initUI();
		// The receiver is registered before the permission check, so a finish() below still
		// reaches onDestroy, which unregisters it.
		initBroadcastReceiver();
		// If the permission helper reports false, the activity closes at once.
		if(!requestPermissions()){
			finish();
		}
	}

	private void initUI() {
		findViewById("R.id.btn_smart_back").setOnClickListener(this);
		findViewById("R.id.wifi_search").setOnClickListener(this);
		((TextView) findViewById("R.id.smart_title")).setText(R.string.new_wifi_cat_setting);
		txNetStatus = (TextView) findViewById("R.id.net_statue");
		txLinkStep = (TextView) findViewById("R.id.link_step");
		ListView lv = (ListView) findViewById(R.id.wifi_list);
		wifiListAdapter = new WifiListAdapter(this,
				MResource.getIdByName("R.layout.wifi_list_item"));
		lv.setOnItemClickListener(this);
		lv.setAdapter(wifiListAdapter);
	}

	/**
	 * Results do not come back from this call: they arrive later as SCAN_RESULTS_AVAILABLE_ACTION
	 * in wifiRecver. If Wi-Fi was off, enabling it also sends WIFI_STATE_CHANGED_ACTION, and that
	 * handler starts one more scan.
	 */
	private void searchWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		wifiManager.startScan();
	}

	/**
	 * On KitKat and later, any LOCATION_MODE other than OFF counts as enabled, and a missing
	 * setting counts as disabled. Older systems count as enabled when the allowed-providers string
	 * is non-empty.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean isLocationEnabled() {
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		String locationProviders;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(this.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			locationProviders = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x3e9 is the request code openLocation uses. The result code is ignored and the setting
		// is read again, so a scan starts only if the user really turned location on.
		if (requestCode == 0x3e9) {
			boolean isOpen = isLocationEnabled();
			if (isOpen) {
				Toast.makeText(this, getString(R.string.loacation_service_start_suc),
						Toast.LENGTH_SHORT).show();
				searchWifi();
			} else {
				Toast.makeText(this, getString(R.string.location_service_start_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final void openLocation() {
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(settingsIntent, 0x3e9);
	}

	/**
	 * The negative button only closes the dialog, so no scan starts until location is on.
	 */
	private void showInfoDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.tip));
		dialog.setMessage(getString(R.string.open_location_service));
		dialog.setPositiveButton(getString(R.string.setting),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						openLocation();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
		// Pairs with the registration in initBroadcastReceiver; each onCreate registers exactly
		// once.
		this.unregisterReceiver(wifiRecver);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Ids are resolved by name on every click and compared with the clicked view's id.
		if (viewId == MResource.getIdByName("R.id.btn_smart_back")) {
			finish();
		} else if (viewId == MResource.getIdByName("R.id.wifi_search")) {
			// Scanning needs the location service, so when it is off the dialog sends the user to
			// settings and onActivityResult resumes the scan.
			boolean isOpen = isLocationEnabled();
			if (!isOpen) {
				showInfoDialog();
			} else {
				searchWifi();
			}
		}

	}

	private void initBroadcastReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.registerReceiver(wifiRecver, intentFilter);
	}

	/**
	 * Runs on the main thread, so it can touch the adapter directly.
	 */
	private BroadcastReceiver wifiRecver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MyLog.d(TAG, "action =  " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				List<ScanResult> curronList2 = wifiManager.getScanResults();
				MyLog.d(TAG, "wifi扫描到可用WiFi  " + curronList2.size());
				// The list is cleared before adding, so each scan replaces the previous results
				// instead of appending to them.
				wifiListAdapter.clear();
				wifiListAdapter.addAll(curronList2);
			}

			else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				MyLog.d(TAG, "wifi状态");
				// WifiManager state 3 is WIFI_STATE_ENABLED and 1 is WIFI_STATE_DISABLED. The
				// default 0 is DISABLING and matches neither branch.
				int curstate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				if (curstate == 3) {
					wifiManager.startScan();
				} else if (curstate == 1) {
					wifiListAdapter.clear();
				}
			}
		}

	};
	/**
	 * Security class of the tapped network, shared between onItemClick and the password dialog's
	 * listener that reads it later.
	 */
	String type = null;

	/**
	 * Posts the toast to the UI thread so it can be called from any thread.
	 */
	private void showToashInThread(final String str) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WifiSettingActivity2.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * If the network is encrypted, ask for the password first,
	 * else use "" as password; then show the QR code for the network.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are ScanResult objects because the adapter is filled from getScanResults.
		final ScanResult wificonfg = (ScanResult) parent.getItemAtPosition(position);
		final String ssid = wificonfg.SSID;

		MyLog.d(TAG, "wifiName = " + wifiName);
		final String userName = ControlCenter.selfUserName;
		final String capa = wificonfg.capabilities;
		// WPA is tested first, so "[WPA2-PSK-CCMP][ESS]" gives "3", "[WEP][ESS]" gives "2" and
		// "[ESS]" gives "1"; a list naming both WPA and WEP counts as "3".
		if (!TextUtils.isEmpty(capa)) {
			if (capa.contains("WPA") || capa.contains("wpa")) {
				type = "3";
			} else if (capa.contains("WEP") || capa.contains("wep")) {
				type = "2";
			} else {
				type = "1";
			}
		}
		// Open networks skip the password prompt and encode an empty password.
		if ("1".equals(type)) {
			MyLog.i(TAG, "绑定信息  userName=" + userName);
			String wifiSSID = Utils.getWifiSSIDWithPsw(ssid, "", type, userName);
			MyLog.i(TAG, "json  =" + wifiSSID);
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("json", wifiSSID);
			startActivity(intent);
			return;
		}
		final EditText editText = new EditText(this);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setSingleLine();
		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		new AlertDialog.Builder(this)
				.setTitle(MResource.getIdByName("R.string.new_wifi_enter_password"))
				.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton(MResource.getIdByName("R.string.ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								MyLog.d(TAG, "SSID = " + ssid + "  type = " + type);
								String password = editText.getText().toString();
								// WEP and WPA share the same minimum: "abcd1234" (8 characters) is
								// accepted, while "abc1234" (7) only shows a toast and nothing is
								// sent.
								if (password.length() >= 8) { // 不能小于八位
									// This listener runs on the UI thread, so runOnUiThread
									// executes createProgress's runnable at once and dialog is set
									// before the DIALOG_DIS queued below is handled.
									createProgress();
								MyLog.i(TAG, "ControlCenter.selfUserId=" + ControlCenter.selfUserId+" ControlCenter.selfUserName="+ControlCenter.selfUserName);
								MyLog.i(TAG,"绑定信息 userName="+ userName);
								String wifiSSID = Utils.getWifiSSIDWithPsw(ssid, password, type,
										userName);
									Intent intent = new Intent(WifiSettingActivity2.this,
											QRCodeActivity.class);
									intent.putExtra("json", wifiSSID);
									startActivity(intent);
									dialog.dismiss();
									mHandler.sendEmptyMessage(DIALOG_DIS);
								} else {
								Toast.makeText(
										WifiSettingActivity2.this,
										WifiSettingActivity2.this
												.getString(R.string.str_input_pw_error),
										Toast.LENGTH_SHORT).show();
								}

							}
						}).setNegativeButton(MResource.getIdByName("R.string.cancel"), null)
				.create().show();
	}

	/**
	 * Shows an indeterminate progress dialog that the user can cancel; MyHandler checks isShowing
	 * before dismissing it.
	 */
	public void createProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = ProgressDialog.show(WifiSettingActivity2.this, null,
						getResources().getString(MResource.getIdByName("R.string.new_wifi_setting")), true);
				dialog.setCancelable(true);
			}
		});
	}


	/**
	 * The weak reference lets a pending message not keep a finished activity alive.
	 */
	private static class MyHandler extends Handler {
		WeakReference<WifiSettingActivity2> reference;

		public MyHandler(WifiSettingActivity2 act) {
			reference = new WeakReference<WifiSettingActivity2>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			WifiSettingActivity2 activity = reference.get();
			switch (msg.what) {
			case DIALOG_DIS:
				// The dialog is cancelable, so it may already be gone when the message arrives.
				if (activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The type numbers mirror the "1"/"2"/"3" classes from onItemClick, and any other type returns
	 * null. The SSID and keys are wrapped in double quotes, which WifiConfiguration treats as
	 * literal text rather than hex.
	 */
	public WifiConfiguration createWifiInfo(String SSID, String Password,
			int type) {
		Log.w("AAA", "SSID = " + SSID + "type =" + type);
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		config.SSID = "\"" + SSID + "\"";
		if (type == 1) // WIFICIPHER_NOPASS
		{
			// Open networks get an empty quoted WEP key and no key management.
			config.wepKeys[0] = "\"\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 2) // WIFICIPHER_WEP
		{
			// The WEP key goes in slot 0, with shared-key authentication and transmit index 0.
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
		} else if (type == 3) // WIFICIPHER_WPA
		{
			// The WPA pre-shared key allows both TKIP and CCMP for group and pairwise ciphers.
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
	 * Returns the first saved network whose SSID equals the quoted name, or null when there is
	 * none or the saved list is null.
	 */
	private WifiConfiguration isExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager
				.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	private boolean requestPermissions() {
		// Fine and coarse location are requested together under ResultCode1, and the outcome
		// arrives in onRequestPermissionsResult.
		String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
		boolean result = requestPermissions.requestPermissions(this,permission, PermissionUtils.ResultCode1);
		return result;
	}


	private void connect(WifiConfiguration config) {
		txNetStatus.setText(MResource.getIdByName("R.string.new_wifi_connecting"));
		// addNetwork returns -1 on failure. Passing true to enableNetwork disables the other saved
		// networks so this one is tried.
		int netId = wifiManager.addNetwork(config);
		boolean enabled = wifiManager.enableNetwork(netId, true);
		Log.d("sss", config.SSID + "   " + enabled + "  " + netId);
	}

	@Override public void onRequestPermissionsResult(int requestCode,@NonNull  String[] permissions,@NonNull  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If the helper reports the request as failed, the activity closes, since scanning needs
		// location access.
		boolean success = requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults);
		if(!success) finish();
	}
}
