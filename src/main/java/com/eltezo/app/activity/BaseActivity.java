/*
 * Gives subclasses one progress dialog, created on first use and reused. Every showProgress
 * overload ends in the String version, which updates the message and calls show only when the
 * dialog is not already visible. hideDialog dismisses it, and onDestroy calls hideDialog before
 * the activity goes away.
 */
package com.eltezo.app.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the ZigBee screens: one shared progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void showProgress() {
        showProgress((String) null);
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public void showProgress(String msg) {
        // Skipped once the activity is finishing, when showing a new window could fail.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Touches outside the dialog do not close it; cancelable is left at its default, so
            // back can still dismiss it.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        super.onDestroy();
    }
}
