/*
 * Stand-in for the voice SDK's room (a voice service and audio device that can't be had here).
 * It keeps what is set and gives it back, holds the room key and the user who joined through it,
 * and answers its own requests through the callback given to SetCallback. Events that only the
 * service or the device raise (others talking, kick-out, disconnect, errors, messages from others,
 * device errors, recorder buffers, aux pulls) are not invented here.
 */
package com.zego;

import android.content.Context;

public class AVRoom {
	public static final int AUDIO_PLAYING = 0;
	public static final int AUDIO_PAUSED = 1;

	private AVRoomCallback mCallback;
	private int mRoomKey;
	private RoomUser mUser;
	private boolean mSpeaker = true;
	private boolean mMic = true;
	private int mAudioState = AUDIO_PLAYING;
	private long mMsgSeq;

	public int Init(int nAppId, byte[] szAppSignature, Context context) {
		return 0;
	}

	public void SetCallback(AVRoomCallback callback) {
		mCallback = callback;
	}

	public boolean GetInRoom(int nRoomKey, RoomUser user) {
		mRoomKey = nRoomKey;
		mUser = user;
		if (mCallback != null) {
			mCallback.OnGetInResult(0, mRoomKey);
			mCallback.OnRoomUserUpdateAll(GetRoomUsers());
		}
		return true;
	}

	public void ReGetInRoom() {
		GetInRoom(mRoomKey, mUser);
	}

	public void LeaveRoom() {
		mRoomKey = 0;
		mUser = null;
	}

	public RoomUser[] GetRoomUsers() {
		return mUser == null ? null : new RoomUser[] { mUser };
	}

	public int GetRoomKey() {
		return mRoomKey;
	}

	public void EnableSpeaker(boolean bOpenSpeaker) {
		mSpeaker = bOpenSpeaker;
	}

	public boolean GetSpeakerState() {
		return mSpeaker;
	}

	public void EnableMic(boolean bMic) {
		mMic = bMic;
	}

	public boolean GetMicState() {
		return mMic;
	}

	public void PauseAudio() {
		mAudioState = AUDIO_PAUSED;
	}

	public void ResumeAudio() {
		mAudioState = AUDIO_PLAYING;
	}

	public int GetAudioState() {
		return mAudioState;
	}

	public long SendBroadcastTextMsg(String strMsg) {
		long seq = ++mMsgSeq;
		if (mCallback != null)
			mCallback.OnSendBroadcastTextMsgResult(0, strMsg, seq);
		return seq;
	}

	// The device's own settings: nothing here plays, records or measures sound.
	public void EnableMute(boolean bEnableMute) {
	}

	public void SetBluetoothOn(boolean bBluetoothOn) {
	}

	public void EnableAux(boolean bEnable) {
	}

	public void EnableRecorder(boolean bEnable) {
	}

	public void SetAuxVolume(int volume) {
	}

	public void SetPlayVolume(int volume) {
	}

	public float GetCaptureSoundLevel() {
		return 0f;
	}

	public float GetPlaySoundLevel(String userId) {
		return 0f;
	}

	public void SetTestServer(String strIP, int nPort, boolean bEnable) {
	}

	public void SetLogLevel(Context context, int nLevel, String strLogDir) {
	}
}
