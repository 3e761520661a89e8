/*
 * Builds a waiting dialog entirely in code: a white rounded horizontal row holding a spinner and
 * one line of message text, set as the content in the constructor. The message is fixed at
 * construction, and outside touches do not dismiss the dialog. The back key is not disabled here.
 */
package com.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带转圈和一行提示文字的等待对话框，点击外部不会关闭。
 */
public class CustomProgressDialog extends Dialog {
	public CustomProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp converted to pixels, used for the row padding and the gap before the text; at
		// density 2 this is 32 px.
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView messageView = new TextView(context);
		messageView.setTextColor(Color.parseColor("#333333"));
		messageView.setTextSize(16);
		messageView.setPadding(pad, 0, 0, 0);
		messageView.setText(message);
		layout.addView(messageView);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
