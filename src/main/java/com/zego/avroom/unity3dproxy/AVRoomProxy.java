/*
 * Exposes one AVRoom instance to Unity, mostly by forwarding each call directly. It adds callback
 * wiring through AVRoomCallbackDelegate, a JSON string form of the room's user list, and a
 * teardown in leaveRoom that also clears the delegate's static audio state. init and setLogLevel
 * read UnityPlayer.currentActivity, so they need a current Unity activity.
 */
package com.zego.avroom.unity3dproxy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zego.AVRoom;
import com.zego.AVRoomCallback;
import com.zego.RoomUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVRoomProxy {
	private AVRoom mRoom = new AVRoom();
	private AVRoomCallback callbackDelegate;

	/**
	 * A null or empty object name is ignored, so any earlier callback stays in place.
	 */
	public void setCallback(String callbackClient) {
		if (!TextUtils.isEmpty(callbackClient)) {
			callbackDelegate = new AVRoomCallbackDelegate(callbackClient);
			mRoom.SetCallback(callbackDelegate);
		}
	}

	/**
	 * The SDK gets the application context, not the activity.
	 */
	public int init(int nAppId, byte[] szAppSignature) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		return mRoom.Init(nAppId, szAppSignature, context);
	}

	public boolean getInRoom(int nRoomKey, String userId, String userName) {
		RoomUser roomUser = new RoomUser();
		roomUser.strID = userId;
		roomUser.strName = userName;
		return mRoom.GetInRoom(nRoomKey, roomUser);
	}

	/**
	 * Leaves first, then detaches the callback, so that no event reaches the delegate after its
	 * static buffers are cleared.
	 */
	public void leaveRoom() {
		mRoom.LeaveRoom();
		mRoom.SetCallback(null);
		AVRoomCallbackDelegate.clearStaticData();
		callbackDelegate=null;
	}

	/**
	 * Returns JSON array text; a null user list gives "[]", and the keys match those the delegate
	 * uses in events.
	 */
	public String getRoomUsers() {
		RoomUser[] users = mRoom.GetRoomUsers();
		JSONArray jsonUsers = new JSONArray();

		if (users == null)
			return jsonUsers.toString();

		for (RoomUser roomUser : users) {
			JSONObject jsonUser = new JSONObject();

			try {
				jsonUser.put("userId", roomUser.strID);
				jsonUser.put("userName", roomUser.strName);
			} catch (JSONException e) {
				Log.w("AVRoomProxy", e);
			}

			jsonUsers.put(jsonUser);
		}
		return jsonUsers.toString();
	}

	public int getRoomKey() {
		return mRoom.GetRoomKey();
	}

	public void enableSpeaker(boolean bOpenSpeaker) {
		mRoom.EnableSpeaker(bOpenSpeaker);
	}

	public void enableMute(boolean bEnableMute) {
		mRoom.EnableMute(bEnableMute);
	}

	public void setBluetoothOn(boolean bBluetoothOn) {
		mRoom.SetBluetoothOn(bBluetoothOn);
	}

	public boolean getSpeakerState() {
		return mRoom.GetSpeakerState();
	}

	public void enableMic(boolean bMic) {
		mRoom.EnableMic(bMic);
	}

	public boolean getMicState() {
		return mRoom.GetMicState();
	}

	public int getAudioState() {
		return mRoom.GetAudioState();
	}

	public long sendBroadcastTextMsg(String strMsg) {
		return mRoom.SendBroadcastTextMsg(strMsg);
	}

	public void reGetInRoom() {
		mRoom.ReGetInRoom();
	}

	public void pauseAudio() {
		mRoom.PauseAudio();
	}

	public void resumeAudio() {
		mRoom.ResumeAudio();
	}
	
	/**
	 * The offset is reset only when disabling, before EnableAux, so enabling keeps the current
	 * read position.
	 */
	public void enableAux(boolean bEnable) {
		if(!bEnable){
			AVRoomCallbackDelegate.resetAuxDataOffset();
		}
		mRoom.EnableAux(bEnable);
	}

	public void enableRecorder(boolean bEnable) {
		mRoom.EnableRecorder(bEnable);
	}

	public void setAuxVolume(int volume) {
		mRoom.SetAuxVolume(volume);
	}
	
	public void setPlayVolume(int volume) {
		mRoom.SetPlayVolume(volume);
	}

	public float getCaptureSoundLevel() {
		return mRoom.GetCaptureSoundLevel();
	}

	public float getPlaySoundLevel(String userId) {
		return mRoom.GetPlaySoundLevel(userId);
	}
	
	public void setTestServer(String strIP, int nPort, boolean bEnable) {
		mRoom.SetTestServer(strIP, nPort, bEnable);
	}

	public void setLogLevel(int nLevel, String strLogDir) {
		// Passes the activity itself, unlike init, which passes the application context.
		Context context = UnityPlayer.currentActivity;
		mRoom.SetLogLevel(context, nLevel, strLogDir);
	}
}
