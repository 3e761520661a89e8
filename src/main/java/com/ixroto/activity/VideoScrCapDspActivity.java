/*
 * Shows a full-screen page whose layout depends on text direction, with a back button that closes
 * it. Every time it comes to the foreground it broadcasts an intent asking a background service to
 * initialise the AnyChat SDK. The page registers with MainApplication on create and unregisters on
 * destroy.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;

/*
 * 屏幕分享
 */
public class VideoScrCapDspActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// Utils.isRightToLeftMode picks the mirrored layout.
		if (Utils.isRightToLeftMode()) {
			setContentView(MResource
					.getIdByName("R.layout.activity_videoscrcapdsp_rightmode"));
		} else {
			setContentView(MResource
					.getIdByName("R.layout.activity_videoscrcapdsp"));
		}
		Button btn_back = (Button) findViewById(MResource
				.getIdByName("R.id.btn_about_title_back"));
		// findViewById returns null when the chosen layout has no view with this id.
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every onResume, so returning to this page repeats the broadcast.
		Intent intent = new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK");
		sendBroadcast(intent);//通知后台服务初始化AnyChat SDK
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}
}
