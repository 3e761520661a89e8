/*
 * Meizu push receiver. Before handing each broadcast to the superclass, it saves the title and
 * content of arriving notifications and private messages through DBUtils.savePushMsg. The
 * remaining callbacks only log registration, unregistration, push-switch, tag and alias results.
 */
package com.ixroto.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.ixroto.util.DBUtils;

public class XGMZPushReceiver extends MzPushMessageReceiver {
    private static final String TAG = "XGMZPushReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {//保存到达的通知后交给父类处理

        Log.i(TAG,"onReceive: ");
        // Expects a method extra on every intent, since equals is called on it directly.
        String method = intent.getStringExtra("method");
        if (method.equals("notification_arrived") || method.equals("private")) {
            // The message is read from the pushMessage parcelable extra as a MessageV3.
            MessageV3 message = intent.getParcelableExtra("pushMessage");
            DBUtils.savePushMsg(context,message.getTitle(),message.getContent());
        }
        // Called after saving, so the SDK still dispatches saved messages to the callbacks below.
        super.onReceive(context, intent);
    }
    //空函数
    @Override
    public void onMessage(Context context, String message) {

    }

    @Override
    public void onMessage(Context context, Intent intent) {
        // Passes intent messages to the superclass unchanged, unlike the string variant, which
        // ignores them.
        super.onMessage(context, intent);
    }

    @Override
    public void onRegister(Context context, String pushid) {//register接口的结果通过此消息返回
        //获取用户的 PushID
        Log.i(TAG,"onRegister: "+pushid);
    }

    @Override
    public void onUnRegister(Context context, boolean p2) {//unregister接口返回结果。
        Log.i(TAG,"onUnRegister: "+p2);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus p2) {//获取push状态回调。
        Log.i(TAG,"onPushStatus: "+p2.toString());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus p2) {//获取PushId的回调
        // Logs only the callback name; the status object is not read.
        Log.i(TAG,"onRegisterStatus: ");
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus p2) {//反注册PushId的回调

        Log.i(TAG,"onUnRegisterStatus: ");
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus p2) {//订阅标签的回调

        Log.i(TAG,"onSubTagsStatus: "+p2.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus p2) {
        //订阅别名的回调
        Log.i(TAG,"onSubAliasStatus: "+p2.toString());
    }
}
