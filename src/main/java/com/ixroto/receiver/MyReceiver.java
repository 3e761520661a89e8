/*
 * Handles JPush broadcasts by action. Registration, custom-message and rich-push events are only
 * logged. For a shown notification it may play one of three sounds chosen from keywords in the
 * alert, then stores the title and alert through DBUtils.savePushMsg. On a tap it stores the
 * message again and starts the main or welcome screen depending on Utils.isLogin, passing the
 * extras along. The latest extras stay in the static mBundle, and one static SoundPool is shared
 * across receiver instances under the class lock and released in finalize.
 */
package com.ixroto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;

import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.activity.WelcomeActivity;
import com.ixroto.util.DBUtils;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.TimeUtils;
import com.ixroto.util.Utils;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver{
	private static final String TAG = "MyReceiver";
	/**
	 * Copy of the extras from the most recent broadcast, overwritten on every onReceive.
	 */
	public static Bundle mBundle;
	/**
	 * Built on the first notification that needs a sound and reused afterwards, always under the
	 * MyReceiver class lock.
	 */
	private static SoundPool soundPool=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		mBundle = (Bundle) bundle.clone();

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {//注册ID的回调
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			MyLog.d(TAG, "接收Registration Id : " + regId);
			 
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {//自定义消息时的回调
			MyLog.i(TAG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {//通知时的回调
			MyLog.d(TAG, "接收到推送下来的通知");
			SharedPreferences perference = context.getSharedPreferences("perference", 0);
			// A soundMode of 0, also the default when unset, keeps notifications silent.
			int soundMode = perference.getInt("soundMode", 0);
			if(soundMode!=0) { synchronized (MyReceiver.class) {
				if (soundPool == null) {
					// The play calls assume the three loads below receive sample IDs 1, 2 and 3 in
					// load order: doorbell01, alarm2 and alarm1.
					soundPool = new SoundPool(3,AudioManager.STREAM_SYSTEM,5);
					soundPool.load(context, MResource.getIdByName("R.raw.doorbell01"), 1);
					soundPool.load(context, MResource.getIdByName("R.raw.alarm2"), 2);
					soundPool.load(context,  MResource.getIdByName("R.raw.alarm1"), 3);
					// The first notification plays from this callback, which fires once per loaded
					// sample. Each branch plays only when its own sample finishes, e.g. an alert
					// containing "alarm" plays when sample 2 completes.
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							String alert = bundle.getString("cn.jpush.android.ALERT");
							if (alert != null && (alert.contains("停留") || alert.contains("alarm"))) {
								if (sampleId == 2) soundPool.play(2, 1, 1, 0, 0, 1);//播放报警
							} else if (alert != null && (alert.contains("门铃") || alert.contains("Doorbell") || alert.contains("門鈴"))) {
								if (sampleId == 1) soundPool.play(1, 1, 1, 0, 0, 1);//播放门铃
							} else {
								if (sampleId == 3) soundPool.play(3, 1, 1, 0, 0, 1);//其它通知
							}
						}
					});
				}else {
					String alert = bundle.getString("cn.jpush.android.ALERT");
					// The alarm2 keywords are tested before the doorbell01 ones, so an alert
					// matching both plays alarm2. A null alert falls through to alarm1.
					if (alert != null && (alert.contains("停留") || alert.contains("alarm"))) {//播放报警
						soundPool.play(2, 1, 1, 0, 0, 1);
					} else if (alert != null && (alert.contains("门铃") || alert.contains("Doorbell") || alert.contains("門鈴"))) {//播放门铃
						soundPool.play(1, 1, 1, 0, 0, 1);
					} else {//其它通知
						soundPool.play(3, 1, 1, 0, 0, 1);
					}
				}
			} }
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
			String content = bundle.getString("cn.jpush.android.ALERT");

			DBUtils.savePushMsg(context, title, content);
			MyLog.i(TAG, "-----推送内容是：" + bundle.getString("cn.jpush.android.ALERT"));

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {//通知被打开时的回调
			MyLog.i(TAG, "用户点击打开了通知" + Utils.isLogin + "  " + Build.BRAND);
			String content = bundle.getString("cn.jpush.android.ALERT");
			String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");

			DBUtils.savePushMsg(context, title, content);

			//打开自定义的Activity
			if (Utils.isLogin) {//已登录时打开主界面
				Intent i = new Intent(context, MainFragmentActivity.class);
				i.putExtras(bundle);
				// NEW_TASK is required to start an activity from a receiver context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {//未登录时打开欢迎界面
				Intent i = new Intent(context, WelcomeActivity.class);
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {//富文本
			MyLog.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			
		} else {
			MyLog.d("MyReceiver", "Unhandled intent - " + intent.getAction());
		}
	}
	/**
	 * 存储推送消息
	 */
	private void savePushMsg(Context context,Bundle bundle) {
		String tag = context.getSharedPreferences("LastTag", 0).getString("tag", "");
		String alert = bundle.getString("cn.jpush.android.ALERT");
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		MyLog.e(TAG,"alert="+alert+"   title="+title);
		MyLog.i(TAG,"tag="+tag);
		MyLog.i(TAG,"alert=="+alert+" alert.length()=="+alert.length());
		// Alerts longer than 11 characters are split, with the last 11 used as the time and the
		// rest as the content. For example, a 20-character alert gives 9 content characters.
		// Shorter alerts keep the whole text and use the current time.
		if (alert.length() > 11) {
			//末尾11个字符为时间
			String content = bundle.getString("cn.jpush.android.ALERT").substring(0, alert.length() - 11);
			String time = alert.substring(alert.length() - 11, alert.length());
			MyLog.i(TAG,"content=="+content+"  time=="+time);
			DBUtils.deleteLastDataOfHistory(tag);
			DBUtils.addDataToHistory(tag, content, title, time);
		}else {
			String content = bundle.getString("cn.jpush.android.ALERT");
			String time = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE1);
			MyLog.i(TAG,"content=="+content+"  time=="+time);
			DBUtils.deleteLastDataOfHistory(tag);
			DBUtils.addDataToHistory(tag, content, title, time);
		}
	}
	@Override
	protected void finalize() throws Throwable {

		// Uses the same lock as creation; once the field is nulled, the next sounding notification
		// builds a fresh pool.
		synchronized (MyReceiver.class) {
			if (soundPool != null) {
				soundPool.release();
				soundPool=null;
			}
		}
		super.finalize();

	}

}
