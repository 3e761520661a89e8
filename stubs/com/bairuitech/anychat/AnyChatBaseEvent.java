// Stand-in for the AnyChat SDK: base event handler (connect, login, room, link close) that the app registers with AnyChatCoreSDK.SetBaseEvent.
package com.bairuitech.anychat;

public interface AnyChatBaseEvent {
	void OnAnyChatConnectMessage(boolean bSuccess);

	void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

	void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

	void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

	void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

	void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
