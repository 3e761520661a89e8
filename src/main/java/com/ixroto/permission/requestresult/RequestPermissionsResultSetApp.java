/*
 * Treats a permission result as success only when every requested permission was granted.
 * Otherwise it gathers the refused permissions for which shouldShowRequestPermissionRationale is
 * false, converts them to display names via PermissionUtils, opens the app details screen through
 * SetPermissions with those names, and returns false.
 */
package com.ixroto.permission.requestresult;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ixroto.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {

    private static RequestPermissionsResultSetApp requestPermissionsResult;

    /**
     * Lazily creates the shared instance on first use.
     */
    public static RequestPermissionsResultSetApp getInstance() {
        if (null == requestPermissionsResult) {
            requestPermissionsResult = new RequestPermissionsResultSetApp();
        }
        return requestPermissionsResult;
    }

    /**
     * 所有的权限必须要全部允许
     */
    @Override
    public boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allPermissionsGranted = true;
        // An empty grantResults leaves the flag true, so the method returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {//失败
                allPermissionsGranted = false;
                break;
            }

        }
        if (allPermissionsGranted) { //权限都通过
            return true;
        } else {//权限被拒绝
            List<String> setName = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Uses one index for both arrays, so grantResults must be at least as long as
                // permissions.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {//用户选择不再提示
                    setName.add(permissions[i]);
                }
            }
            if (setName.size() > 0) {
                SetPermissions.openAppDetails(activity,PermissionUtils.getInstance().getPermissionNames(setName));
            }
        }
        return false;
    }


}
