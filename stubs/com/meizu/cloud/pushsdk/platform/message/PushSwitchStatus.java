// Stand-in for the Meizu push SDK's PushSwitchStatus: the push switch state (extra "switch_on").
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class PushSwitchStatus extends PushStatus {
	public PushSwitchStatus(Intent intent) {
		super(intent, "switchOn=" + intent.getBooleanExtra("switch_on", false));
	}
}
