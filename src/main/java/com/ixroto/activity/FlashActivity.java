/*
 * Fades the splash image in over two seconds, then opens LoginActivity and finishes itself so that
 * Back does not return to the splash. onPause cancels the animation, and onResume restarts it if
 * it is not running, so leaving mid-fade delays the jump to login.
 */
package com.ixroto.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.ixroto.util.MResource;

/**
 * 用于加载启动页
 */
public class FlashActivity extends Activity {
	private ObjectAnimator objectAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(0x00000400,0x00000400);

		setContentView(MResource.getIdByName("R.layout.activity_flash"));
		ImageView imageView = (ImageView) this.findViewById(MResource.getIdByName("R.id.flash_image"));
		objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
		objectAnimator.setDuration(2000);
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Navigation fires only when the animated alpha equals exactly 1, which is the
				// value of the final frame. A cancelled animation stops short of it, so it never
				// navigates.
				if ((float) animation.getAnimatedValue() == 1) {
					Intent intent = new Intent(FlashActivity.this, LoginActivity.class);
					FlashActivity.this.startActivity(intent);
					FlashActivity.this.finish();
				}
			}
		});
		objectAnimator.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already started the animation, so on the first resume nothing happens.
		// After onPause has cancelled it, isStarted is false and the fade restarts from alpha 0.
		if (!objectAnimator.isStarted()) {
			objectAnimator.start();
		}
	}

	@Override
	protected void onPause() {
		objectAnimator.cancel();
		super.onPause();
	}
}
