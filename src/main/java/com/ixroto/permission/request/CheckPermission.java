/*
 * Static helpers that compare each requested permission with the app's current grant state, giving
 * either a yes/no answer or the list of permissions still missing.
 */
package com.ixroto.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    /**
     * 检查权限是否都全部允许
     *
     * @param permissions 需要请求的权限组
     * @return 是否已全部允许
     */
    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            //查看该权限是否已经授权
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                //如果有任何未得到允许返回false
                return false;
            }
        }
        return true;

    }

    /**
     * 检查权限是否已被拒绝
     *
     * @param permissions 需要请求的权限组
     * @return 未授权的权限集合
     */
    public static List<String> checkPermissionDenied(Context context, String[] permissions) {
        // Keeps the caller's order; an empty result means everything is granted, which
        // RequestPermissions treats as nothing to ask for.
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            //查看该权限是否已经授权
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                //收集未得到允许的权限
                deniedList.add(permission);

            }
        }
        return deniedList;
    }


}
