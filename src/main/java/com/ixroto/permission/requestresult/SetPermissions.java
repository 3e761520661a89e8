/*
 * Shows a dialog asking the user to grant the named permissions by hand. Its Settings button opens
 * this app's system detail page; Cancel only closes the dialog.
 */
package com.ixroto.permission.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 用户拒绝且不再提示时，提示去应用详情里打开权限。
 */
public class SetPermissions {

	/**
	 * permissionNames is inserted into the message as given; PermissionUtils.getPermissionNames
	 * produces it in the expected comma-joined form.
	 */
	public static void openAppDetails(final Activity activity, String permissionNames) {
		new AlertDialog.Builder(activity)
				.setMessage("Please allow " + permissionNames + " in the app's settings.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// The package: URI makes the settings screen open on this app's own page
						// rather than the general app list.
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
