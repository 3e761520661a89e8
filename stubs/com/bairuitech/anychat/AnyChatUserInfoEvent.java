// Stand-in for the AnyChat SDK: user info / friend status handler that the app registers with AnyChatCoreSDK.SetUserInfoEvent.
package com.bairuitech.anychat;

public interface AnyChatUserInfoEvent {
	void OnAnyChatUserInfoUpdate(int dwUserId, int dwType);

	void OnAnyChatFriendStatus(int dwUserId, int dwStatus);
}
