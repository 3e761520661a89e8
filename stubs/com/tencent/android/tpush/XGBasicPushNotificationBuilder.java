/*
 * Stand-in for the Tencent XG push SDK's XGBasicPushNotificationBuilder: the sound, defaults,
 * flags and small icon the app wants its push notifications built with.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGBasicPushNotificationBuilder {
	private Uri sound;
	private int defaults;
	private int flags;
	private int smallIcon;

	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public XGBasicPushNotificationBuilder setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
		return this;
	}

	public Uri getSound() {
		return sound;
	}

	public int getDefaults() {
		return defaults;
	}

	public int getFlags() {
		return flags;
	}

	public int getSmallIcon() {
		return smallIcon;
	}
}
