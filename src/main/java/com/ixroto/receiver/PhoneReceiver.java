/*
 * Reacts to three kinds of broadcast. It logs the number of an outgoing call, opens the main
 * screen with an install flag when a download completes, and, for any other action, registers a
 * static PhoneStateListener for call-state changes. The listener writes
 * MainApplication.isReceiveVisitorCall: true when the phone is idle, false while ringing or off
 * hook. Other code can read that flag to tell whether a call is in progress.
 */
package com.ixroto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MyLog;

public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive: action = "+intent.getAction());
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            MyLog.d(TAG,"call OUT:"+phoneNumber);
        }else if(intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")){
            Intent intent1 = new Intent(context,MainFragmentActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes install=true to the main screen; NEW_TASK is required to start it from a
            // receiver context.
            intent1.putExtra("install",true);
            context.startActivity(intent1);
        }else {
            //监听通话状态
            TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Registers the shared listener. The flag it sets reflects the last call state
            // seen.
            teleManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    /**
     * Static, so every broadcast registers the same listener object.
     */
    static PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any state other than these three leaves the flag unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    MyLog.i(TAG,"CALL_STATE_IDLE");
                    MainApplication.isReceiveVisitorCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    MyLog.i(TAG,"CALL_STATE_OFFHOOK");
                    MainApplication.isReceiveVisitorCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    MainApplication.isReceiveVisitorCall = false;
                    MyLog.i(TAG,"CALL_STATE_RINGING");
                    break;
            }
        }
    };
}
