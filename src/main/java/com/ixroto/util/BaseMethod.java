/*
 * Shared UI helpers: short toasts and three kinds of AlertDialog. Button presses on the confirm
 * and input dialogs are passed back through small callback interfaces. The forgot-gesture dialog
 * also clears the stored gesture settings and restarts the app at the login screen.
 */
package com.ixroto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ixroto.activity.LoginActivity;
import com.ixroto.appllication.MainApplication;

/**
 * 提示和常用对话框。
 */
public class BaseMethod {

	/** 对话框按钮的回调 */
	public interface DialogPerform {
		/**
		 * Called from the positive button, after the dialog's own click handling.
		 */
		void ok();

		void cancel();
	}

	/** 带输入框的对话框按钮的回调 */
	public interface DialogEditPerform {
		/**
		 * Receives the typed text as a string; it may be empty if nothing was entered.
		 */
		void ok(String content);

		void cancel();
	}

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the string resource first, then uses the String overload, so both show the same
	 * dialog.
	 */
	public static void createDialog(Context context, int resId, DialogPerform perform) {
		createDialog(context, context.getString(resId), perform);
	}

	/** 确认对话框 */
	public static void createDialog(Context context, String message, final DialogPerform perform) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						perform.ok();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						perform.cancel();
					}
				}).show();
	}

	/** 输入密码的对话框 */
	public static void createEidtDialog(Context context, String hint, String title, final DialogEditPerform perform) {
		// The EditText is final so the OK listener can read its text when the button is pressed.
		final EditText editText = new EditText(context);
		editText.setHint(hint);
		// The password variation hides typed characters; the content is still returned as plain
		// text to ok.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						perform.ok(editText.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						perform.cancel();
					}
				}).show();
	}

	/** 忘记手势密码：清除手势密码，重新用密码登录 */
	public static void createForgetGesDialog(final Activity activity) {
		// Cancel has no listener, so it only closes the dialog and leaves the gesture settings
		// untouched.
		new AlertDialog.Builder(activity)
				.setMessage("Forgot the gesture? Log in again with your password to reset it.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both gesture passwords are removed and both gesture flags are set false
						// in the USERINFO preferences, so neither gesture login nor gesture lock
						// stays active.
						SharedPreferences.Editor editor = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();
						editor.remove("GESTURE_PASSWORD");
						editor.remove("GESTURE_LOCK_PASSWORD");
						editor.putBoolean("GESTURE_LOGIN_STATE", false);
						editor.putBoolean("GESTURE_LOCK_STATE", false);
						// commit writes synchronously, so the values are stored before the
						// activities are closed and the login screen starts.
						editor.commit();
						// All open activities are finished before the login screen starts, so Back
						// cannot return to a screen from the old session.
						MainApplication.getInstance().finishAllActivity();
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
