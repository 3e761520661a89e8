/*
 * Stand-in for the QQ sign-in SDK's Tencent entry point and the sign-in service behind it. A run
 * hands in the QQ user who approves the next login (handIn: open id, access token, nickname); that
 * login answers onComplete with {openid, access_token, expires_in} (posted on the main thread) and
 * the service keeps the user signed in, for UserInfo to answer. With nothing handed in it answers
 * as the SDK does on a phone with no QQ app: UiError ERROR_QQ_NOT_INSTALLED, and starts nothing.
 * Tokens the app sets are kept on the QQToken.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	/** The user who approves the next login: open id, access token, nickname; null when none. */
	private static String[] next;
	/** Signed-in users by open id: access token, nickname. */
	private static final Map<String, String[]> signedIn = new HashMap<String, String[]>();

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** A run hands in the QQ user who approves the next login. */
	public static synchronized void handIn(String openId, String accessToken, String nickname) {
		next = new String[] { openId, accessToken, nickname };
	}

	/** The nickname of the user signed in with this token's open id and access token, else null. */
	public static synchronized String nicknameOf(QQToken token) {
		String[] user = token == null ? null : signedIn.get(token.getOpenId());
		return user != null && user[0].equals(token.getAccessToken()) ? user[1] : null;
	}

	/** Returns 0 when the request was taken; the answer reaches the listener. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String[] user;
		synchronized (Tencent.class) {
			user = next;
			next = null;
			if (user != null) {
				signedIn.put(user[0], new String[] { user[1], user[2] });
			}
		}
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (user == null) {
						listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
						return;
					}
					try {
						listener.onComplete(new JSONObject().put("openid", user[0]).put("access_token", user[1])
								.put("expires_in", "7776000"));
					} catch (JSONException e) {
						listener.onError(new UiError(-1, e.getMessage(), null));
					}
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
