// Stand-in for the AnyChat SDK: video call handler (1 request, 2 reply, 3 session start, 4 finish) registered with AnyChatCoreSDK.SetVideoCallEvent.
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
	void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
