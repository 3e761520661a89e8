package com.ixroto.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /**
     * 请求权限
     * @param act 请求的Activity
     * @param permissions 请求的权限组
     * @param requestCode 请求的权限码
     * @return 是否已允许该权限
     */
    boolean requestPermissions(Activity act, String[] permissions, int requestCode);
}
