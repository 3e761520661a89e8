/*
 * Stand-in for the QQ sign-in SDK's Tencent entry point. It answers as the SDK does on a phone
 * with no QQ app installed and no network sign-in: login(...) reports UiError
 * ERROR_QQ_NOT_INSTALLED to the listener (posted on the main thread) and starts nothing.
 * Tokens the app sets are kept on the QQToken.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Returns 0 when the request was taken; the answer reaches the listener. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
				}
			});
		}
		return 0;
	}

	/** No sign-in activity is ever started, so no result belongs to this SDK. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
