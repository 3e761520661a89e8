/*
 * Shows the help layout. It registers with MainApplication on create and unregisters on destroy,
 * so an app-wide exit can close it; the back view only finishes the activity.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixroto.appllication.MainApplication;

/**
 * 使用帮助
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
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
