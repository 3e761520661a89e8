/*
 * Contract for judging a permission request result; returns whether the outcome counts as granted.
 */
package com.ixroto.permission.requestresult;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface IRequestPermissionsResult {
    boolean doRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults);
}
