// Stand-in for the Meizu push SDK's RegisterStatus: the push id a registration got (extra "push_id").
package com.meizu.cloud.pushsdk.platform.message;

import android.content.Intent;

public class RegisterStatus extends PushStatus {
	public RegisterStatus(Intent intent) {
		super(intent, null);
	}
}
