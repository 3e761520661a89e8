/*
 * Callback pair for CustomDialogFragment: subclasses must bind the inflated view in convertView,
 * while onDismiss is optional and does nothing by default.
 */
package com.smarthome.view;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * CustomDialogFragment 的回调：convertView 在对话框视图创建后绑定各控件，onDismiss 在对话框关闭时调用。
 */
public abstract class ConvertViewListener {

	public abstract void convertView(CustomDialogViewHolder holder, DialogFragment dialog);

	public void onDismiss(DialogInterface dialog) {
	}
}
