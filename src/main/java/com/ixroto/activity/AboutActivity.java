/*
 * Shows an about screen with the app name, installed version and a build label, and lets the user
 * check for a newer release by dragging an update button upward. A check runs getServiceVersion on
 * a worker thread, which fills the shared versions object from the server reply, classifies it
 * with isUpdate and compareVersion, and posts a code to handler. The handler runs on the main
 * thread and updates the status text, then either shows a toast or calls needUpdate. The confirm
 * button in needUpdate downloads through Utils and calls installApk. installApk may first open the
 * unknown-sources settings screen, and onActivityResult resumes the install when that screen
 * returns.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroto.appllication.MainApplication;
import com.ixroto.domain.VersionInfo;
import com.ixroto.util.BaseConst;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AboutActivity extends BaseAppCompatActivity implements OnClickListener, OnTouchListener {
	protected static final String TAG = "AboutActivity";
	private Button backBtn;
	private TextView versionTv,appnameTv,checkTv;
	private TextView privacyTv;
	private Button btn_updata;
	/**
	 * Request code that links the settings screen opened in installApk to the matching branch in
	 * onActivityResult.
	 */
	private final int REQUEST_CODE_MANAGE_UNKNOWN_APP = 1001;

	/**
	 * Shared state: the worker thread in getServiceVersion writes the url and version, and
	 * isUpdate and needUpdate read them afterwards.
	 */
	private VersionInfo versions;

	/**
	 * True while a version check runs; onTouch ignores every touch while it is set, so a drag
	 * cannot start a second check.
	 */
	private boolean isUpdating=false;
	/**
	 * Resting position of the update button, read shortly after layout; the drag limits and the
	 * snap-back in onTouch are measured from updateBtnOriY.
	 */
	private int updateBtnOriX,updateBtnOriY;
	/**
	 * lastY is the raw screen Y of the previous accepted touch; lastT is the last computed top of
	 * the button, checked on release to decide whether the drag went far enough.
	 */
	private int lastY,lastT;

	@SuppressLint({ "InflateParams", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Utils.isRightToLeftMode()){
			setContentView("R.layout.fragemnt_about_rightmode");
		} else {
			setContentView("R.layout.fragment_about");
		}

		backBtn = (Button) findViewById("R.id.btn_about_title_back");
		backBtn.setOnClickListener(this);
		
		btn_updata=(Button) findViewById("R.id.btn_updata");
		btn_updata.setOnTouchListener(this);
		
		versionTv=(TextView) findViewById("R.id.version_tv");
		String appName_ver="Build "+Utils.getCurrentDate();
		versionTv.setText(appName_ver);
		
		versions = new VersionInfo();
		
		//隐私策略
		privacyTv = (TextView) findViewById(R.id.textview_privacy);
		privacyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyTv.getPaint().setAntiAlias(true);
		privacyTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});
		if ("phoneRollup".equals("phoneRollup"))
		{
			privacyTv.setVisibility(View.VISIBLE);
		}
		else
		{
			privacyTv.setVisibility(View.GONE);
		}
		
		appnameTv=(TextView) findViewById("R.id.appname_tv");
		String appName = getString(MResource.getIdByName("R.string.app_name"));
		String appname_ver=appName+" "+getVersion();
		appnameTv.setText(appname_ver);
		
		checkTv=(TextView) findViewById(MResource.getIdByName("R.id.textview_update"));
		
		// The button has no position until the first layout pass, so this thread waits half a
		// second before reading it; if layout has not finished by then, the origin stays 0.
		new Thread(){
			public void run(){
				synchronized (this) {
			        try {
			            wait(500);
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
			    }
				updateBtnOriX=btn_updata.getLeft();
				updateBtnOriY=btn_updata.getTop();
				MyLog.i(TAG, "updateBtnOriX="+updateBtnOriX+", updateBtnOriY="+updateBtnOriY);
			}
		}.start();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (requestCode == REQUEST_CODE_MANAGE_UNKNOWN_APP) {
			// The settings screen can return without RESULT_OK even when the user granted the
			// permission, so on API 26 and above the live permission is checked as well.
			if (resultCode == RESULT_OK || (Build.VERSION.SDK_INT >= 26 && getPackageManager().canRequestPackageInstalls())) {
				String apk_path = getExternalFilesDir("apk").getAbsolutePath() + File.separator + "rollup.apk";
				Uri package_uri = FileProvider.getUriForFile(this,"com.ixroto.activity.provider",new File(apk_path));
				Intent intentInstall = new Intent(Intent.ACTION_VIEW);
				intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intentInstall.setDataAndType(package_uri,"application/vnd.android.package-archive");
				startActivity(intentInstall);
			} else {
				Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK");
		this.sendBroadcast(intent);
	}
	
	@Override
	protected void onStart() {
		MyLog.i(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the screen; a click on the update button starts the same check as a
		// completed drag in onTouch.
		if (v.getId() == MResource.getIdByName("R.id.btn_about_title_back")) {
			this.finish();
			return;
        }
        else if (v.getId() == MResource.getIdByName("R.id.btn_updata")) {
			MyLog.i(TAG, "onClick btn_updata");

			checkTv.setText(getString(MResource.getIdByName("R.string.checking")));
			getServiceVersion();
		}
	}

	/**
	 * Reached from handler case 4 on the main thread, once the server version is newer than the
	 * installed one.
	 */
	private void needUpdate() {
		// 如果有更新就弹出更新提示窗口
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(MResource.getIdByName("R.string.note_upload")));
		builder.setMessage(getString(MResource.getIdByName("R.string.new_version")) + " " + versions.getVersion());
		builder.setPositiveButton(getString(MResource.getIdByName("R.string.ok")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载并安装新版本
				MyLog.i(TAG, "开始下载apk");

				// The download runs inside the dialog's click callback, and the install is
				// attempted only when Utils.downApk returns 1.
				int byte_count = Utils.downApk(versions);
				if(byte_count == 1){
					installApk();
				}

			}
		});
		builder.setNegativeButton(getString(MResource.getIdByName("R.string.cancel")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog upDialog = builder.create();
		upDialog.show();

	}

	/**
	 * Fetches path with GET into file.apk in the external storage root, using Content-Length as
	 * the progress maximum. Returns null when storage is not mounted (after posting message 2) or
	 * when the response code is not 200.
	 */
	protected File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		MyLog.i(TAG, "path:" + path);
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);
			MyLog.i(TAG, "code:" + conn.getResponseCode());
			if (conn.getResponseCode() == 200) {

				pd.setMax(conn.getContentLength());
				// 获取到文件的大小
				InputStream is = conn.getInputStream();

				file = new File(Environment.getExternalStorageDirectory(), "file.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
					// Each read pauses 50 ms, so a 1 MB file needs at least 1024 reads of 1024
					// bytes and takes at least about 51 seconds.
					Thread.sleep(50);
				}
				fos.close();
				bis.close();
				is.close();
			}
		} else {
			// 提示没有sd卡
			handler.sendEmptyMessage(2);
		}
		return file;
	}

	/**
	 * Returns quietly when the downloaded file is absent. Below API 24 it hands the installer a
	 * file Uri. On 24 and 25 it uses a FileProvider content Uri with a read grant. On 26 and above
	 * it also needs the install-unknown-apps permission; without it, the settings screen opens and
	 * onActivityResult completes the install.
	 */
	public void installApk(){
		Context context = MainApplication.getInstance().getApplicationContext();
		String apk_path = getExternalFilesDir("apk").getAbsolutePath() + File.separator + "rollup.apk";
		File apkfile = new File(apk_path);
		if (!apkfile.exists())
		{
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 24, passing a file Uri to another app throws FileUriExposedException, so a
		// content Uri with a read grant is used instead.
		if (Build.VERSION.SDK_INT >= 24)
		{
			if (Build.VERSION.SDK_INT >= 26)
			{
				Boolean is_install = context.getPackageManager().canRequestPackageInstalls();
				if (!is_install)
				{
					// The settings page is opened for this package only, so the user toggles
					// permission just for this app.
					Uri packageUri = Uri.parse("package:" + context.getPackageName());
					Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
					startActivityForResult(i, REQUEST_CODE_MANAGE_UNKNOWN_APP);
				}
				else
				{
					Uri package_uri = FileProvider.getUriForFile(this,"com.ixroto.activity.provider",new File(apk_path));
					Intent intentInstall = new Intent(Intent.ACTION_VIEW);
					intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intentInstall.setDataAndType(package_uri,"application/vnd.android.package-archive");
					startActivity(intentInstall);
				}
			}
			else
			{
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uri_file = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkfile);
				intent.setDataAndType(uri_file, "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
		else
		{
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Installs a given file through a plain file Uri, without the provider or the permission
	 * check.
	 */
	private void installApk(File file) {
		MyLog.i(TAG, "开始安装新版apk");

        Intent intent = new Intent();
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性。
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");       
        //启动  
        startActivity(intent);
	}
	
	/**
	 * Returns 0 when the server version is missing or empty, 2 when the installed version is equal
	 * or newer, and 1 when the server is newer. getServiceVersion maps these to handler messages
	 * 5, 3 and 4.
	 */
	private int isUpdate() {
		String localver = getVersion();
		String iserver = versions.getVersion();
		if (iserver==null||iserver.contentEquals("")) {
			return 0;
		}
		int result = compareVersion(localver, iserver);
		MyLog.i(TAG, "当前手机版本号是：" + localver);
		MyLog.i(TAG, "服务器上的版本号是：" + iserver);
		MyLog.i(TAG, "result:" + result);
		if (result >= 0) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Compares dot-separated parts from left to right and pads the shorter list with "0". For
	 * example, "1.2" against "1.10" compares 2 with 10 and returns negative, and "1.0" equals
	 * "1.0.0".
	 */
	private int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int r;
			try {
				// Numeric when both parts parse as long; otherwise it falls back to string order,
				// so "2a" against "2b" is negative.
				r = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
			} catch (NumberFormatException e) {
				r = sa.compareTo(sb);
			}
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}

	/**
	 * Uses the installed versionName, or "1.0.1" when the package lookup throws.
	 */
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "1.0.1";
		}
	}

	/**
	 * Starts a new background thread on every call; the result reaches the UI only through handler
	 * messages.
	 */
	public void getServiceVersion(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					isUpdating = true;

					String path = "/app/company_version" + "?company_id="+BaseConst.customId;
					String response = Utils.httpSendGetResquest(AboutActivity.this, path);
					MyLog.i(TAG, "服务器的版本信息:" + response);
					JSONObject version_json = new JSONObject(response);
					String ret = version_json.getString("status");
					MyLog.i(TAG, "status:" + ret);
					// When the status is not success, versions keeps values from any earlier
					// check, so isUpdate may compare against an old version or return 0 if none
					// was ever set.
					if(ret!=null && ret.equals("success")) {
						if(!version_json.isNull("android_url")) {
							versions.setUrl(version_json.getString("android_url"));
						}

						String server_version = version_json.getString("version");
						// Removes every V or v: "V2.3.1" becomes "v2.3.1" and then "2.3.1".
						server_version = server_version.replace("V", "v").replace("v", "");

						versions.setVersion(server_version);

					}
					int update_state = isUpdate();
					if (update_state == 2) {
						// 当前手机版本大于或等于服务器版本
						handler.sendEmptyMessage(3);
					} else if (update_state == 1) {
						// 服务器版本大于手机版本，需要升级
						handler.sendEmptyMessage(4);
					} else {

						// 取不到版本信息
						handler.sendEmptyMessage(5);
					}

				} catch (Exception e) {
					// Any failure, such as a network error or a missing JSON key, posts message 5,
					// the same as a missing version.
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				}
				finally{
					// Cleared in finally, so dragging works again whether the check succeeded or
					// threw.
					isUpdating = false;
				}
			}
		});
		thread.start();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action=event.getAction();
		if(isUpdating) {
			return false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			MyLog.i("TAG", "Touch:ACTION_DOWN");
			// A drag starts here; lastT is reset to the origin so that a release without movement
			// snaps the button back.
			lastY = (int)event.getRawY();//获取触摸事件触摸位置的原始Y坐标
			lastT=updateBtnOriY;
			break;
		case MotionEvent.ACTION_MOVE:
			MyLog.i("TAG", "Touch:ACTION_MOVE");
 
			// dy is measured from the last accepted position, and top and bottom shift by the same
			// amount, so the height stays the same.
			int dy = (int)event.getRawY() - lastY;
			int b=v.getBottom()+dy;
			int t=v.getTop()+dy;
 			MyLog.i(TAG, "dy="+dy+" b="+b+" t="+t);
            lastT=t;
			// The button may only move up, by at most 150 px. With origin 600, tops from 450 to
			// 599 are accepted. lastT is still updated when a move is rejected, but lastY is not.
			if(t>=updateBtnOriY-150&&t<updateBtnOriY){
				v.layout(v.getLeft(), t, v.getRight()
						, b);
				lastY = (int) event.getRawY();
				//在这里进行界面的刷新
				v.postInvalidate();
				
				return true;				
			}
			break;
		case MotionEvent.ACTION_UP:
			MyLog.i("TAG", "Touch:ACTION_UP");
            // With origin 600, a release with lastT of 560 or less starts a check and leaves the
            // button where it is. Any other release lays it back at the origin.
            if(lastT<=updateBtnOriY-40){
				MyLog.i(TAG, "lastT="+lastT+"  updateBtnOriY-40="+(updateBtnOriY-40));
				checkTv.setText(getString(MResource.getIdByName("R.string.checking")));
				getServiceVersion();
            }
            else{
				v.layout(v.getLeft(), updateBtnOriY, v.getRight()					
						, updateBtnOriY+v.getHeight());
				v.postInvalidate();           	
            }
			lastT=updateBtnOriY;
			break;
		}
		return false;
	}
	
	/**
	 * Message codes: 1 download failed, 2 no storage, 3 up to date, 4 update available, 5 check
	 * failed. The handler is created on the main thread, so posts from worker threads update views
	 * safely there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 下载apk失败
				BaseMethod.showToast(getString(MResource.getIdByName("R.string.download_failure")), AboutActivity.this);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), getString(MResource.getIdByName("R.string.not_sdcard")), Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				// 软件已是最新版本，无需更新
				checkTv.setText(getString(MResource.getIdByName("R.string.check_software")));
				BaseMethod.showToast(getString(MResource.getIdByName("R.string.neednot_update")), AboutActivity.this);
				break;
			case 4:
				// 需要更新
				checkTv.setText(getString(MResource.getIdByName("R.string.check_software")));

				needUpdate();
				break;
			case 5:
				// 无法获取版本更新信息
				BaseMethod.showToast(getString(MResource.getIdByName("R.string.connect_fail")), AboutActivity.this);
				checkTv.setText(getString(MResource.getIdByName("R.string.check_software")));
				break;
			default:
				break;
			}
		};
	};
}
