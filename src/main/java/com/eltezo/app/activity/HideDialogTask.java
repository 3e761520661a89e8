/*
 * Hides the activity's progress dialog when a Timer fires, switching from the timer thread to the
 * UI thread first.
 */
package com.eltezo.app.activity;

import java.util.TimerTask;

class HideDialogTask extends TimerTask{
    final MainZigActivity activity;
    HideDialogTask(MainZigActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            activity.hideDialog();
        });
    }
}
