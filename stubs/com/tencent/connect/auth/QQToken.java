/*
 * Stand-in for the QQ sign-in SDK's QQToken: app id, open id and access token of a session.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresInSeconds);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		this.expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	/** True when an access token is set and not expired. */
	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}
}
