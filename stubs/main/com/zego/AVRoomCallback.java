/*
 * Stand-in for the voice SDK's event interface (the voice service can't be had here): the 18
 * events that the SDK raises on the callback handed to AVRoom.SetCallback.
 */
package com.zego;

public abstract class AVRoomCallback {
	public abstract void OnGetInResult(int nResult, int nRoomKey);

	public abstract void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq);

	public abstract void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers);

	public abstract void OnRoomUserUpdateAll(RoomUser[] arrUsers);

	public abstract void OnReceiveBroadcastTextMsg(TextMsg textMsg);

	public abstract void OnReceiveCustomBroadcastMsg(CustomMsg customMsg);

	public abstract void OnDisconnected(int nErrorCode);

	public abstract void OnError(int nErrorCode, String strDesc);

	public abstract void OnSelfBeginTalking();

	public abstract void OnSelfKeepTalking();

	public abstract void OnSelfEndTalking();

	public abstract void OnOthersBeginTalking(RoomUser roomUser);

	public abstract void OnOthersKeepTalking(RoomUser roomUser);

	public abstract void OnOthersEndTalking(RoomUser roomUser);

	public abstract void OnKickOut(int nReason, String strMsg);

	public abstract AuxData OnAuxCallback(int nLenData);

	public abstract void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth);

	public abstract void OnDeviceError(String deviceName, int errorCode);
}
