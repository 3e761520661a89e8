// Stand-in for the AnyChat SDK: out-parameter holder that AnyChatCoreSDK.QueryTransTaskInfo fills.
package com.bairuitech.anychat;

public class AnyChatOutParam {
	private int intValue;

	public int GetIntValue() {
		return intValue;
	}

	public void SetIntValue(int value) {
		intValue = value;
	}
}
