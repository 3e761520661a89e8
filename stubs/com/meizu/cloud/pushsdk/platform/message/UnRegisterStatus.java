// Stand-in for the Meizu push SDK's UnRegisterStatus: whether unregistering worked (extra "is_unregister_success").
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class UnRegisterStatus extends PushStatus {
	private final boolean unRegisterSuccess;

	public UnRegisterStatus(Intent intent) {
		super(intent, "unRegisterSuccess=" + intent.getBooleanExtra("is_unregister_success", false));
		unRegisterSuccess = intent.getBooleanExtra("is_unregister_success", false);
	}

	public boolean isUnRegisterSuccess() {
		return unRegisterSuccess;
	}
}
