/*
 * Receives Huawei HMS push callbacks and logs events, push state and tokens. For pass-through
 * messages it parses the payload bytes as JSON and saves its title and content through
 * DBUtils.savePushMsg. Both onPushMsg variants do the same parsing, one before calling the
 * superclass and one after.
 */
package com.ixroto.receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.ixroto.util.DBUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XGHWPushReceiver extends PushReceiver {
    private static final String TAG = "XGHWPushReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Log.d(TAG,"onEvent"+event+" Bundle "+extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        // new String(msg) decodes with the platform default charset.
        Log.d(TAG, "onPushMsg" + new String(msg)+" Bundle "+extras);
        try {
            JSONObject jsonObject = new JSONObject(new String(msg));
            // getString throws JSONException when title or content is absent, so such a payload is
            // not saved; the exception is only printed.
            DBUtils.savePushMsg(context,jsonObject.getString("title"),jsonObject.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The superclass result is returned whether or not saving succeeded.
        return super.onPushMsg(context, msg, extras);
    }
    @Override
    public void onPushMsg(Context context , byte[] msg, String token) {
        Log.d(TAG, "onPushMsg: = " + new String(msg)+" arg2 "+token);
        super.onPushMsg(context, msg, token);
        try {
            JSONObject jsonObject = new JSONObject(new String(msg));
            DBUtils.savePushMsg(context,jsonObject.getString("title"),jsonObject.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d(TAG, "onPushState: = " + pushState);
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Log.d(TAG, "onToken: = " + token+"     bundke = "+extras);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context,token);
        Log.d(TAG, "onToken: = " + token);
    }
}
