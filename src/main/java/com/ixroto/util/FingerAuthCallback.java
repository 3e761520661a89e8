/*
 * Passes fingerprint authentication results to a Handler as messages whose what is one of the four
 * FINGERPRINT_ constants. Errors and help hints carry their id in arg1, while success and failure
 * carry no arguments. With a null handler, errors and hints are only logged and the other results
 * are dropped.
 */
package com.ixroto.util;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    private static final String TAG="FingerAuthCallback";
    private Handler mHandler;
    /**
     * Message codes; the receiving Handler tells the four outcomes apart by msg.what.
     */
    public final static int FINGERPRINT_ERR=21;
    public final static int FINGERPRINT_HELP=22;
    public final static int FINGERPRINT_SUCCESS =23;
    public final static int FINGERPRINT_FAIL=24;
    public FingerAuthCallback(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        MyLog.d(TAG,"error message" + errString+"   "+errMsgId);
        if (mHandler!=null)
        mHandler.obtainMessage(FINGERPRINT_ERR,errMsgId,0).sendToTarget();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        MyLog.d(TAG, "error message" + helpString);
        if (mHandler!=null)
        mHandler.obtainMessage(FINGERPRINT_HELP,helpMsgId,0).sendToTarget();


    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (mHandler!=null)
        mHandler.obtainMessage(FINGERPRINT_SUCCESS).sendToTarget();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (mHandler!=null)
        mHandler.obtainMessage(FINGERPRINT_FAIL).sendToTarget();

    }
}
