/*
 * Landing screen with login and register buttons that start LoginActivity or RegisterActivity. On
 * creation it goes fullscreen, then deletes the BRAnyChatCore.log file under the SD card path if
 * it exists, or creates it if it does not. It also deletes two APK files in external storage named
 * after the installed version name. It adds itself to MainApplication's activity list on create,
 * removes itself on destroy, and forwards resume and pause to JPush.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	private Button mLogin;
	private Button mRegister;

	/**
	 * 进入时删除已有的Log文件，不存在则创建
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, which is why this runs before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int id = MResource.getIdByName("R.layout.fragment_home");
		setContentView(id);
		if (Utils.getSDCardPath() != null) {
			// The SD card path is joined to the file name with no separator, so it must already
			// end with one.
			File file = new File(Utils.getSDCardPath() + "BRAnyChatCore.log");
			// A file present at launch is deleted and not recreated, so it is created on the
			// following launch instead.
			if (file.exists()) {
				MyLog.i(TAG, "删除BRAnyChatCore.log文件");
				file.delete();
			} else {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		mLogin = (Button) findViewById(MResource.getIdByName("R.id.login_home"));
		mRegister = (Button) findViewById(MResource
				.getIdByName("R.id.register_home"));
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		// 删除文件
		if (Environment.getExternalStorageDirectory() != null) {
			// With version name 2.3 this removes 2.3.apk and 2.3_temp.apk.
			File tempFile = new File(Environment.getExternalStorageDirectory(),
					getVersion() + ".apk");
			if (tempFile.exists()) {
				tempFile.delete();
			}
			File tempFile1 = new File(Environment.getExternalStorageDirectory(),
					getVersion() + "_temp.apk");
			if (tempFile1.exists()) {
				tempFile1.delete();
			}
		}


	}

	/**
	 * 获取版本
	 */
	private String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// When the package lookup fails, the cleanup looks for APKs under this fallback name.
			return "1.0.1";
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		MyLog.i(TAG, "MainActivity destroy");
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		// The ids are resolved by name at click time and are not compile-time constants, so
		// if/else is used here instead of switch.
		if (id == MResource.getIdByName("R.id.login_home")) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if (id == MResource.getIdByName("R.id.register_home")) {
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
		}
	}
}
