/*
 * Stand-alone screen that only shows the refresh layout, with its frame animation running while
 * the screen is visible. initView, called from onCreate, fetches the AnimationDrawable, which
 * onStart starts and onStop stops, so the animation runs only between those two callbacks.
 */
package com.alvovo.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.ixroto.util.MResource;

public class RefreshActivity extends Activity {
	private static final String TAG = "RefreshActivity";
	
	private ImageView progress;
	private AnimationDrawable anim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName("R.layout.activity_iot_refresh"));
		initView();
	}
	@Override
	protected void onStart() {
		startProgress();
		super.onStart();
	}
	@Override
	protected void onStop() {
		stopProgress();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void startProgress(){
		anim.start();
	}
	
	private void stopProgress(){
		anim.stop();
	}
	private void initView() {
		progress = (ImageView) findViewById(MResource.getIdByName("R.id.progress_refresh"));
		// The background must be an AnimationDrawable, and anim has to be set here before onStart
		// calls startProgress.
		anim = (AnimationDrawable) progress.getBackground();
	}
}
