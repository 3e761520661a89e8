/*
 * Asks the system for runtime permissions through a lazily created shared instance, requesting
 * only the ones CheckPermission reports as not yet granted.
 */
package com.ixroto.permission.request;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class RequestPermissions implements IRequestPermissions {
    private static RequestPermissions requestPermissions;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static RequestPermissions getInstance() {
        if (requestPermissions == null) {
            requestPermissions = new RequestPermissions();
        }

        return requestPermissions;
    }
    @Override
    public boolean requestPermissions(Activity act, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // 6.0才用动态权限
        }else {

            // A false result means a system dialog was started, and the outcome arrives later in
            // the Activity's onRequestPermissionsResult with this requestCode.
            return requestNeedPermission(act,permissions,requestCode);
        }
    }
    /**
     * 检测是否需要申请全部权限
     * 有一个未申请都返回false，权限都允许的话返回true
     */
    private boolean requestAllPermission(Activity act, String[] permissions, int requestCode){
        // Unlike requestNeedPermission, this asks again for the whole array, including permissions
        // that are already granted.
        boolean isAllGranted = CheckPermission.checkPermissionAllGranted(act, permissions);
        if (isAllGranted) {
            return true;
        }
        // 申请权限
        ActivityCompat.requestPermissions(act, permissions, requestCode);
        return false;
    }

    /**
     * 申请还未允许的权限
     */
    private boolean requestNeedPermission(Activity act, String[] permissions, int requestCode){
        List<String> deniedList = CheckPermission.checkPermissionDenied(act, permissions);
        // For example, requesting camera and microphone with camera already granted asks only for
        // microphone.
        if (deniedList.size() == 0) {
            return true;
        }
        // 注意toArray不带参数返回的是Object[],所以需要传入String[]类型参数
        ActivityCompat.requestPermissions(act, deniedList.toArray(new String[deniedList.size()]), requestCode);
        return false;
    }
}
