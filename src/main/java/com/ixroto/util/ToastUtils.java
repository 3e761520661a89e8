/*
 * Shows short toasts one at a time: each new one cancels the one before it.
 */
package com.ixroto.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。连续提示时复用同一个 Toast，新文字立即替换旧文字。
 */
public class ToastUtils {
	/**
	 * Static, so it is shared by every caller in the process.
	 */
	private static Toast toast;

	public static void showToast(Context context, int resId) {
		if (toast != null) {
			// Cancelling the previous toast makes a fast sequence show only the latest text,
			// instead of queueing.
			toast.cancel();
		}
		// The application context is used so the stored toast does not hold on to an Activity.
		toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
