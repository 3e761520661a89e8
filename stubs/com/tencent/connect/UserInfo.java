/*
 * Stand-in for the QQ sign-in SDK's UserInfo: asks the sign-in service (the Tencent stand-in) for
 * the signed-in user's profile. A valid session of a signed-in user gets onComplete with
 * {nickname}; otherwise the listener gets onError. Answers are posted on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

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
		final String nickname = token != null && token.isSessionValid() ? Tencent.nicknameOf(token) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (nickname == null) {
					listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in to QQ", null));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("nickname", nickname));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
