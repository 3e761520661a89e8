/*
 * Tencent XG push receiver. The unregister, tag and registration result callbacks only log a
 * success or failure text, and the account callbacks do nothing. When a notification is shown, it
 * may play one sound picked from keywords in the content, then saves the title and content through
 * DBUtils.savePushMsg. On a click from a HUAWEI-branded device, it saves the title and content
 * parsed from the custom JSON instead. One static SoundPool, guarded by the class lock, is rebuilt
 * for each sounding notification and released in finalize.
 */
package com.ixroto.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ixroto.util.DBUtils;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class XGReceiver extends XGPushBaseReceiver {
    public static final String TAG = "XGReceiver";
    /**
     * Holds only the sample for the latest sounding notification and is replaced each time under
     * the XGReceiver class lock.
     */
    private static SoundPool soundPool=null;
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // SUCCESS is the SDK's success code; any other value is appended to the failure text.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        MyLog.i(TAG, "onUnregisterResult = " + text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        MyLog.i(TAG, "onSetTagResult = " + text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        MyLog.i(TAG, "onDeleteTagResult = " + text);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // Returns early if either argument is null, so message is non-null for the logging below.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        MyLog.i(TAG, "onRegisterResult = " + text + "   " + message.getAccount());
    }


    // 透传消息回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value

        String customContent = message.getCustomContent();
        // Only non-empty custom content is parsed. Malformed JSON is caught and printed, and the
        // key value is only logged.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    MyLog.i(TAG, "get custom value:" + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyLog.i(TAG, text);
    }

    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Click and delete action types set the log text; any other type leaves it empty.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击

            text = "通知被打开 :" + message;

            // The click is saved only when the uppercased brand is HUAWEI, with title and content
            // read from the custom JSON. A missing field throws and is caught, so nothing is
            // saved.
            if (Build.BRAND.toUpperCase().equals("HUAWEI")) {
                String customContent = message.getCustomContent();
                if (customContent != null && customContent.length() > 0) {
                    try {
                        JSONObject obj = new JSONObject(customContent);
                        DBUtils.savePushMsg(context,obj.getString("title"),obj.getString("content"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyLog.e(TAG, "customContent==null");
                }
            }

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // The custom content is parsed a second time here, for every action type, only to log the
        // key value.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    MyLog.i(TAG, "get custom value:" + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyLog.i(TAG, "onNotificationClickedResult = " + text);
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        String title = message.getTitle();
        String content = message.getContent();
        SharedPreferences perference = context.getSharedPreferences("perference", 0);
        // soundMode 0, the default when unset, skips sound entirely.
        int soundMode = perference.getInt("soundMode", 0);
        if(soundMode!=0) { synchronized (XGReceiver.class) {
            // Any earlier pool is released first, so each sounding notification gets a fresh
            // one-stream pool and the previous sample is freed before the new one loads.
            if (soundPool != null) {
                soundPool.release();
                soundPool=null;
            }
            // Always true after the release above.
            if (soundPool == null) {
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
                // Only one sample is loaded, chosen by keyword: the alarm2 keywords are tested
                // before the doorbell01 ones, and a null content takes alarm1. The priorities
                // differ, but play below assumes the single sample is ID 1 in the fresh pool.
                if (content != null && (content.contains("停留") || content.contains("alarm"))) {
                    soundPool.load(context, MResource.getIdByName("R.raw.alarm2"), 2);
                } else if (content != null && (content.contains("门铃") || content.contains("Doorbell") || content.contains("門鈴"))) {
                    soundPool.load(context, MResource.getIdByName("R.raw.doorbell01"), 1);
                } else {
                    soundPool.load(context, MResource.getIdByName("R.raw.alarm1"), 3);
                }
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Plays sample 1 whatever sampleId finished, relying on the pool holding
                        // only that one sample.
                        soundPool.play(1, 1, 1, 0, 0, 1);
                    }
                });
            }
        } }

        // Saved even when no sound is configured.
        DBUtils.savePushMsg(context, title, content);

        MyLog.i(TAG, "onNotifactionShowedResult = " + message.toString());
    }

    @Override
    protected void finalize() throws Throwable {

        // Same lock as the creation path, so release cannot interleave with a rebuild.
        synchronized (XGReceiver.class) {
            if (soundPool != null) {
                soundPool.release();
                soundPool=null;
            }
        }
        super.finalize();
    }
}
