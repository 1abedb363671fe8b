// Stand-in for the data transfer callbacks of the (unserved) AnyChat SDK, written from their
// implementer AnyChatService: OnAnyChatTransBuffer gets the bytes another user sent with
// TransBuffer. AnyChatCoreSDK calls it on the main looper.
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
	void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam,
			int lParam, int dwTaskId);

	void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen);

	void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wparam, int lparam, int taskid);

	void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen);
}
