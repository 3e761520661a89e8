// Stand-in for the Meizu push SDK's SubTagsStatus: the subscribed tags (extra "tags").
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class SubTagsStatus extends PushStatus {
	public SubTagsStatus(Intent intent) {
		super(intent, "tags=" + intent.getStringExtra("tags"));
	}
}
