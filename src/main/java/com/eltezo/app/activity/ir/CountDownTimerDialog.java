/*
 * Shows a non-cancelable dialog with a message and a number that counts down. createAlertDialog
 * builds the dialog and stores the start time and tick interval. show then displays it and starts
 * a Handler loop in which mRunnable writes the remaining count, decrements it and reposts itself.
 * dismiss hides the dialog and removes pending ticks. Reaching zero stops the loop but leaves the
 * dialog open.
 */
package com.eltezo.app.activity.ir;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixroto.activity.R;

public class CountDownTimerDialog {
	private long mMillisInFuture;
	private long mCountDownInterval;
	private AlertDialog mAlertDialog;
	private TextView mTimer;
	
	public void createAlertDialog(Context context, String content, long millisInFuture, long countDownInterval) {
		View mContentView = (LayoutInflater.from(context)).inflate(R.layout.dialog_count_down_timer, null);
		TextView contentTextView =(TextView) mContentView.findViewById(R.id.dialog_content);
		mTimer = (TextView) mContentView.findViewById(R.id.dialog_timer);
		mMillisInFuture = millisInFuture;
		mCountDownInterval = countDownInterval;
		if (content != null) {
			contentTextView.setText(content);
		}
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.setView(mContentView, 0, 0, 0, 0);
		mAlertDialog.setCancelable(false);
	}
	
	public void show() {
		if (mAlertDialog != null) {
			mAlertDialog.show();
		}
		resetMillisInFuture();
		// The countdown runs even if createAlertDialog was never called; mTimer is then null, so
		// nothing is displayed.
		mHandler.postDelayed(mRunnable, 20);
	}
	
	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
		}
		
		resetMillisInFuture();
		mHandler.removeCallbacks(mRunnable);
	}
	
	public void resetMillisInFuture() {
		// Integer division to whole seconds, so 5500 ms gives 5 and the display runs 5, 4, 3, 2,
		// 1, 0.
		mTempInFuture = (int) (mMillisInFuture / 1000);
	}
	
	private int mTempInFuture;
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mTimer != null) {
				mTimer.setText(String.valueOf(mTempInFuture));
			}
			// Zero is still written before the loop stops, and no further post is made.
			if (mTempInFuture == 0) {
				resetMillisInFuture();
				return;
			}
			
			mTempInFuture--;
			mHandler.postDelayed(this, mCountDownInterval);	
		}
	};
}
