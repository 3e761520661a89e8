// Stand-in for the AnyChat SDK: recording / snapshot result handler registered with AnyChatCoreSDK.SetRecordSnapShotEvent.
package com.bairuitech.anychat;

public interface AnyChatRecordEvent {
	void OnAnyChatRecordEvent(int dwUserId, int dwErrorCode, String RecordFileName, int dwElapse, int dwFlags, int dwParam, String UserStr);

	void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String SnapShotFileName, int dwWidth, int dwHeight, String UserStr);
}
