// Stand-in for the video call callback of the (unserved) AnyChat SDK, written from its
// implementers AnyChatService, RingCall and RingCall1. dwEventType: 1 request (userStr as the
// caller sent it), 2 reply (dwErrorCode 0 or the refusal), 3 start (dwParam the room to enter),
// 4 finish. dwUserId is the other party.
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
	void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
			String userStr);
}
