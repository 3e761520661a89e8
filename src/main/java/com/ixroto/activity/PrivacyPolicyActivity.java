/*
 * Shows the privacy policy layout. It registers with MainApplication on create and unregisters on
 * destroy so an app-wide exit can close it; the back view only finishes the activity.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixroto.appllication.MainApplication;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_privacy_policy);
		findViewById(R.id.privacy_policy_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}
}
