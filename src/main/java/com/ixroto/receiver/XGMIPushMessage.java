/*
 * Handles Xiaomi push notifications. On arrival and on click it saves the title and description
 * through DBUtils.savePushMsg, skipping message IDs already saved in this process. On click it
 * also opens the welcome or main screen depending on Utils.isLogin.
 */
package com.ixroto.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.WelcomeActivity;
import com.ixroto.util.DBUtils;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class XGMIPushMessage extends PushMessageReceiver {
    private static final String TAG = "XGMIPushMessage";
    /**
     * Process-wide record of saved message IDs, wrapped as a synchronized set so concurrent
     * callbacks can add to it. It only grows and is lost when the process ends.
     */
    private static final Set<String> sSavedMsgIds = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        MyLog.d(TAG,"onNotificationMessageArrived: "+message.toString());
        savaPushMsg(context, message); //接收通知到达的消息
    }

    /**
     * 用户点击通知栏的通知时回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        MyLog.d(TAG,"onNotificationMessageClicked: "+message.toString()+"   "+context.getPackageName());
        savaPushMsg(context, message);
        //根据登录状态跳转到对应的页面
        if(!Utils.isLogin) {
            Intent intent = new Intent();
            // The component names package com.ixroto.activity explicitly; NEW_TASK is needed to
            // start from a receiver context.
            intent.setComponent(new ComponentName("com.ixroto.activity", WelcomeActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ixroto.activity", MainFragmentActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * 保存推送消息
     */
    private void savaPushMsg(Context context, MiPushMessage message) {
        String msgId = message.getMessageId();
        // add returns false for an ID already present, so an arrival followed by a click of the
        // same message saves once. A null ID is never recorded and always saves.
        if (msgId != null && !sSavedMsgIds.add(msgId)) {
            return;
        }
        DBUtils.savePushMsg(context,message.getTitle(),message.getDescription());
    }
}
