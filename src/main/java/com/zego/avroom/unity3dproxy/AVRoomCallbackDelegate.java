/*
 * Forwards room events from the native AVRoom SDK callback base class to a Unity game object,
 * packing each event into a JSON envelope of the form {methodId, data} and sending it through
 * UnityPlayer.UnitySendMessage. It also keeps static state shared by every instance: the latest
 * aux audio buffer, which OnAuxCallback hands back in chunks of the requested size, and recorder
 * buffers held under a request code until onRecorderCallbackReturn takes them. AVRoomProxy wires
 * an instance in through setCallback and empties the static state with clearStaticData when
 * leaving a room.
 */
package com.zego.avroom.unity3dproxy;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zego.AVRoomCallback;
import com.zego.AuxData;
import com.zego.CustomMsg;
import com.zego.RoomUser;
import com.zego.TextMsg;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class can transfer message between android java and unity3d.
 * 
 */
public class AVRoomCallbackDelegate extends AVRoomCallback {

	private static final String TAG = "AVRoomCallbackDelegate";
	/**
	 * Static but not final: each constructor overwrites it, so every instance sends to the object
	 * name given to the most recent constructor.
	 */
	private static String CALLBACK_OBJECT_CLIENT = "AVRoomCallbackClient";
	/**
	 * Name of the method invoked on the Unity object for every event; all events share it and are
	 * told apart only by methodId.
	 */
	private static final String CALLBACK_METHOD_NAME = "_OnAVRoomCallBack";
	private static final String CodeKey = "code";
	private static final String UserIdKey = "userId";
	private static final String UserNameKey = "userName";
	private static final String UserKey = "user";
	private static final String DataKey = "data";
	private static final String DeviceNameKey = "deviceName";
	private static final String MethodIdKey = "methodId";
	
	/**
	 * Fixed numeric ids from 257 to 274, one per event, written under methodId; changing a value
	 * changes what the receiving side is told.
	 */
	private static final HashMap<String, Integer> MAP_METHOD_IDS = new HashMap<String, Integer>(){
		{
			put("OnGetInResult", 257);
			put("OnSendBroadcastTextMsgResult", 258);
			put("OnRoomUsersUpdate", 259);
			put("OnRoomUserUpdateAll", 260);
			put("OnReceiveBroadcastTextMsg", 261);
			put("OnReceiveCustomBroadcastMsg", 262);
			put("OnDisconnected", 263);
			put("OnError", 264);
			put("OnSelfBeginTalking", 265);
			put("OnSelfKeepTalking", 266);
			put("OnSelfEndTalking", 267);
			put("OnOthersBeginTalking", 268);
			put("OnOthersKeepTalking", 269);
			put("OnOthersEndTalking", 270);
			put("OnKickOut", 271);
			put("OnAuxCallback", 272);
			put("OnRecorderCallback", 273);
			put("OnDeviceError", 274);
		}
	};

	// s_AuxData holds the latest aux buffer handed in by onAuxDataPrepared; OnAuxCallback
	// returns it in chunks of the requested size, and s_CurrentAuxDataOffset is the read position.
	private static AuxData s_AuxData = new AuxData();
	/**
	 * Read position into s_AuxData.bufData; it is read and written only while holding the
	 * s_AuxData monitor.
	 */
	private static int s_CurrentAuxDataOffset = 0;
	/**
	 * Recorder buffers keyed by the request code created in OnRecorderCallback; an entry stays
	 * until onRecorderCallbackReturn removes it or clearStaticData empties the map.
	 */
	private static HashMap<Long, byte[]> s_RecorderDataMap = new HashMap<Long, byte[]>();
	
	/**
	 * Package-private; its only effect is to set the shared static target name.
	 */
	AVRoomCallbackDelegate(String callbackClient) {
		CALLBACK_OBJECT_CLIENT = callbackClient;
	}

	/**
	 * Each structure is cleared under its own lock; resetAuxDataOffset then takes the s_AuxData
	 * lock again, so another thread can act between these steps.
	 */
	public static void clearStaticData() {
		synchronized (s_AuxData) {
			s_AuxData.bufData = null;
		}
		
		synchronized (s_RecorderDataMap) {
			s_RecorderDataMap.clear();
		}

		resetAuxDataOffset();
	}

	/**
	 * Every event handler follows this pattern: build data, wrap it with the event's id, and log a
	 * warning if a put throws JSONException.
	 */
	@Override
	public void OnGetInResult(int nResult, int nRoomKey) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(CodeKey, nResult);
			jsonData.put("roomKey", nRoomKey);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnGetInResult"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnGetInResult Error: ", e);
		}
		// Sent even after a JSONException, so the receiver can get an envelope without methodId or
		// data.
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(CodeKey, nResult);
			jsonData.put("message", strMsg);
			jsonData.put("messageSeq", nMsgSeq);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnSendBroadcastTextMsgResult"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnSendBroadcastTextMsgResult Error: ", e);
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	/**
	 * Null or empty user arrays come out as empty JSON arrays through combineUsers, so both keys
	 * are always present when no exception occurs.
	 */
	@Override
	public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();

			JSONArray newUsers = combineUsers(arrNewUsers);
			jsonData.put("newUsers", newUsers);

			JSONArray leftUsers = combineUsers(arrLeftUsers);
			jsonData.put("leftUsers", leftUsers);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnRoomUsersUpdate"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnRoomUsersUpdate Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnRoomUserUpdateAll(RoomUser[] arrUsers) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			JSONArray jsonUsers = combineUsers(arrUsers);
			jsonData.put("users", jsonUsers);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnRoomUserUpdateAll"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnRoomUserUpdateAll Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnReceiveBroadcastTextMsg(TextMsg textMsg) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("message", textMsg.Msg);
			// The time field is the message's SendTime converted to milliseconds.
			jsonData.put("time", textMsg.SendTime.toMillis(true));

			JSONObject jsonUser = convertRoomUser2JSONObject(textMsg.SendUser);
			jsonData.put("sendUser", jsonUser);

			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnReceiveBroadcastTextMsg"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnReceiveBroadcastTextMsg Error: ", e);
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnReceiveCustomBroadcastMsg(CustomMsg customMsg) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("message", customMsg.Msg);
			jsonData.put("time", customMsg.SendTime.toMillis(true));

			JSONObject jsonUser = convertRoomUser2JSONObject(customMsg.SendUser);
			jsonData.put("sendUser", jsonUser);

			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnReceiveCustomBroadcastMsg"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnReceiveCustomBroadcastMsg Error: ", e);
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnDisconnected(int nErrorCode) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(CodeKey, nErrorCode);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnDisconnected"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnDisconnected Error: ", e);
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnError(int nErrorCode, String strDesc) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(CodeKey, nErrorCode);
			jsonData.put("desc", strDesc);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnError"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnError Error: ", e);
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	/**
	 * Talking events without a payload still send an empty data object, keeping the envelope shape
	 * the same for every event.
	 */
	@Override
	public void OnSelfBeginTalking() {
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnSelfBeginTalking"));
			jsonResult.put(DataKey, new JSONObject());
		} catch (JSONException e) {
			Log.w(TAG, "OnSelfBeginTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnSelfKeepTalking() {
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnSelfKeepTalking"));
			jsonResult.put(DataKey, new JSONObject());
		} catch (JSONException e) {
			Log.w(TAG, "OnSelfKeepTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnSelfEndTalking() {
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnSelfEndTalking"));
			jsonResult.put(DataKey, new JSONObject());
		} catch (JSONException e) {
			Log.w(TAG, "OnSelfEndTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	/**
	 * The speaking user goes under the "user" key with the same userId/userName fields used in the
	 * user lists.
	 */
	@Override
	public void OnOthersBeginTalking(RoomUser roomUser) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();

			JSONObject userJson = convertRoomUser2JSONObject(roomUser);

			jsonData.put(UserKey, userJson);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnOthersBeginTalking"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnOthersBeginTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnOthersKeepTalking(RoomUser roomUser) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();

			JSONObject userJson = convertRoomUser2JSONObject(roomUser);

			jsonData.put(UserKey, userJson);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnOthersKeepTalking"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnOthersKeepTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnOthersEndTalking(RoomUser roomUser) {
		JSONObject jsonResult = new JSONObject();

		try {
			JSONObject jsonData = new JSONObject();

			JSONObject userJson = convertRoomUser2JSONObject(roomUser);

			jsonData.put(UserKey, userJson);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnOthersEndTalking"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnOthersEndTalking Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	@Override
	public void OnKickOut(int nReason, String strMsg) {
		JSONObject jsonResult = new JSONObject();

		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(CodeKey, nReason);
			jsonData.put("message", strMsg);

			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnKickOut"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnKickOut Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}

	/**
	 * Makes the next OnAuxCallback start from the beginning of the current buffer; AVRoomProxy
	 * calls it when aux is disabled.
	 */
	public static void resetAuxDataOffset() {
		synchronized (s_AuxData) {
			s_CurrentAuxDataOffset = 0;
		}
	}
	
	/**
	 * Replaces the aux buffer by storing the caller's array reference and restarts reading at
	 * offset 0; dataLength, not bufData.length, bounds what OnAuxCallback reads.
	 */
	public static void onAuxDataPrepared(byte[] bufData, int dataLength, int sampleRate, int numChannels, int bitDepth) {
		synchronized (s_AuxData) {
			// Set current offset
			s_CurrentAuxDataOffset = 0;
			
			// Set new data
			s_AuxData.nLenData = dataLength;
			s_AuxData.nBitDepth = bitDepth;
			s_AuxData.nSampleRate = sampleRate;
			s_AuxData.nNumChannels = numChannels;
			s_AuxData.bufData = bufData;

            // Wake the waiting thread to get new data.
            s_AuxData.notify();
		}
	}
	
	/**
	 * Returns null until a buffer has been prepared. Otherwise it copies up to nLenData bytes from
	 * the current offset and loops back to the start after the last chunk. Example: with a
	 * 1000-byte buffer and requests of 400, the calls return bytes 0–399 and then 400–799,
	 * advancing the offset to 800. The third call returns the remaining 200 bytes and resets the
	 * offset to 0.
	 */
	@Override
	public AuxData OnAuxCallback(int nLenData){
		synchronized (s_AuxData) {
			if (s_AuxData.bufData == null) {
				return null;
			}

			AuxData auxData = new AuxData();
			auxData.nBitDepth = s_AuxData.nBitDepth;
			auxData.nNumChannels = s_AuxData.nNumChannels;
			auxData.nSampleRate = s_AuxData.nSampleRate;

			// Calc current offset and len
			int offset = s_CurrentAuxDataOffset;
			
			// Judge if the length approached last packet
			if (s_AuxData.nLenData - s_CurrentAuxDataOffset <= nLenData) {
				auxData.nLenData = s_AuxData.nLenData - s_CurrentAuxDataOffset;
				s_CurrentAuxDataOffset = 0;
			} else {
				auxData.nLenData = nLenData;
				s_CurrentAuxDataOffset += nLenData;
			}
			// Each call gets a new array, so the caller never holds a reference to
			// s_AuxData.bufData.
			auxData.bufData = new byte[auxData.nLenData];
			System.arraycopy(s_AuxData.bufData, offset, auxData.bufData, 0, auxData.nLenData);
			
			return auxData;
		}
	}

	/**
	 * Removes and returns the buffer stored under requestCode, or null if none is stored; a buffer
	 * can be taken only once.
	 */
	public static byte[] onRecorderCallbackReturn(long requestCode){
		byte[] buffer = null;
		synchronized (s_RecorderDataMap) {
			if (s_RecorderDataMap.containsKey(requestCode)) {
				buffer = s_RecorderDataMap.remove(requestCode);
			}
		}
		return buffer;
	}
	
	@Override
	public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth){
		// The monotonic clock value is both the map key and the requestCode sent in the message,
		// which is the value onRecorderCallbackReturn looks up.
		long requestCode = System.nanoTime();

		synchronized (s_RecorderDataMap) {
			// The buffer is stored before the message goes out, so it is already present when the
			// request code arrives on the other side.
			s_RecorderDataMap.put(requestCode, buffer);
		}

		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("requestCode", requestCode);
			jsonData.put("dataLength", bufLength);
			jsonData.put("sampleRate", sampleRate);
			jsonData.put("channels", channels);
			jsonData.put("bitDepth", bitDepth);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnRecorderCallback"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnRecorderCallback Error: ", e);
		}

		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}
	
	@Override
	public void OnDeviceError(String deviceName, int errorCode) {
		JSONObject jsonResult = new JSONObject();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put(DeviceNameKey, deviceName);
			jsonData.put(CodeKey, errorCode);
			jsonResult.put(MethodIdKey, MAP_METHOD_IDS.get("OnDeviceError"));
			jsonResult.put(DataKey, jsonData);
		} catch (JSONException e) {
			Log.w(TAG, "OnDeviceError Error: ", e);
		}
		
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_CLIENT, CALLBACK_METHOD_NAME, jsonResult.toString());
	}
	
	/**
	 * Keeps the input order; a null entry inside the array would fail in
	 * convertRoomUser2JSONObject.
	 */
	private JSONArray combineUsers(RoomUser[] users) throws JSONException {
		JSONArray jsonUsers = new JSONArray();

		if (users == null || users.length == 0) {
			return jsonUsers;
		}

		for (RoomUser user : users) {
			JSONObject jsonUser = convertRoomUser2JSONObject(user);
			jsonUsers.put(jsonUser);
		}

		return jsonUsers;
	}

	/**
	 * Only id and name are sent, under the same keys AVRoomProxy.getRoomUsers uses; a null user
	 * throws NullPointerException, which the callers' JSONException handlers do not catch.
	 */
	private JSONObject convertRoomUser2JSONObject(RoomUser user) throws JSONException{
		JSONObject jsonUser = new JSONObject();
		jsonUser.put(UserIdKey, user.strID);
		jsonUser.put(UserNameKey, user.strName);
		return jsonUser;
	}
}
