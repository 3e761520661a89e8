// Stand-in for the Meizu push SDK's SubAliasStatus: the subscribed alias (extra "alias").
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class SubAliasStatus extends PushStatus {
	public SubAliasStatus(Intent intent) {
		super(intent, "alias=" + intent.getStringExtra("alias"));
	}
}
