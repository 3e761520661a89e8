/*
 * Stand-in for the QQ sign-in SDK's UserInfo: asks for the signed-in user's profile. With no QQ
 * app and no network sign-in there is no valid session, so the listener gets onError (posted on
 * the main thread).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public static final int ERROR_NOT_SIGNED_IN = -7;

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_SIGNED_IN,
						valid ? "QQ user info service is not reachable" : "not signed in to QQ", null));
			}
		});
	}
}
