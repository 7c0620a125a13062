/*
 * Checks AVRoomProxy against AVRoom and its callback. The proxy's calls reach the room, which
 * answers join and send at once through the callback that the proxy registered. Events that only
 * the service raises are fired by the tests on that same callback, reached through reflection.
 * Every send to Unity is read back from the log as the object name, _OnAVRoomCallBack and JSON
 * holding a methodId and a data object, so each assertion pins both the event id and its fields.
 */
package com.zego.avroom.unity3dproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.Time;

import com.unity3d.player.UnityPlayer;
import com.zego.AVRoom;
import com.zego.AVRoomCallback;
import com.zego.AuxData;
import com.zego.CustomMsg;
import com.zego.RoomUser;
import com.zego.TextMsg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AVRoomProxyTest {
	private AVRoomProxy proxy;

	@Before
	public void startUnity() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The delegate's aux and recorder buffers are static and outlive a test.
		AVRoomCallbackDelegate.clearStaticData();
		proxy = new AVRoomProxy();
		// "AVRoomClient" is the name that later sends must carry unless a test sets another one.
		proxy.setCallback("AVRoomClient");
	}

	/** The callback that setCallback handed to the SDK, on which the SDK raises its events. */
	private AVRoomCallback sdkCallback() throws Exception {
		// The private callbackDelegate field holds the object handed to AVRoom.SetCallback;
		// raising events on it copies what the service would do.
		Field field = AVRoomProxy.class.getDeclaredField("callbackDelegate");
		field.setAccessible(true);
		return (AVRoomCallback) field.get(proxy);
	}

	/** What Unity was sent, each as "gameObject method message". */
	private static List<String> unitySent() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			sent.add(item.msg.replace('\t', ' '));
		return sent;
	}

	/**
	 * The JSON starts at the first '{' because the object and method names come before it.
	 * Checking methodId here makes a wrong event fail before its data is read.
	 */
	private static JSONObject lastData(int methodId) throws Exception {
		List<String> sent = unitySent();
		String last = sent.get(sent.size() - 1);
		JSONObject message = new JSONObject(last.substring(last.indexOf('{')));
		assertEquals(methodId, message.getInt("methodId"));
		return message.getJSONObject("data");
	}

	private static RoomUser user(String id, String name) {
		RoomUser user = new RoomUser();
		user.strID = id;
		user.strName = name;
		return user;
	}

	@Test
	public void setCallbackNamesTheUnityObjectForLaterEvents() {
		proxy.setCallback("Lobby");
		// getInRoom makes AVRoom call OnGetInResult(0, 7) at once, so the first send names Lobby
		// and carries methodId 257, code 0 and roomKey 7.
		proxy.getInRoom(7, "u1", "Alice");
		assertEquals("Lobby _OnAVRoomCallBack {\"methodId\":257,\"data\":{\"code\":0,\"roomKey\":7}}", unitySent().get(0));
	}

	@Test
	public void nullOrEmptyCallbackNameKeepsTheOneBefore() {
		proxy.setCallback(null);
		proxy.setCallback("");
		proxy.getInRoom(7, "u1", "Alice");
		for (String sent : unitySent())
			assertTrue(sent, sent.startsWith("AVRoomClient _OnAVRoomCallBack "));
		// Exactly two sends, 257 for the join and 260 for the full user list; neither null nor ""
		// replaced the name.
		assertEquals(2, unitySent().size());
	}

	@Test
	public void initReturnsTheSdkCode() {
		assertEquals(0, proxy.init(1739272706, new byte[] { 1, 2, 3 }));
	}

	@Test
	public void roomIsJoinedToldAndLeft() throws Exception {
		assertTrue(proxy.getInRoom(1234, "u1", "Alice"));
		String users = "[{\"userId\":\"u1\",\"userName\":\"Alice\"}]";
		assertEquals("[AVRoomClient _OnAVRoomCallBack {\"methodId\":257,\"data\":{\"code\":0,\"roomKey\":1234}},"
				+ " AVRoomClient _OnAVRoomCallBack {\"methodId\":260,\"data\":{\"users\":" + users + "}}]",
				unitySent().toString());
		assertEquals(1234, proxy.getRoomKey());
		assertEquals(users, proxy.getRoomUsers());
		// reGetInRoom joins again with the stored key and user, so the two new sends must equal
		// the first two.
		proxy.reGetInRoom();
		List<String> sent = unitySent();
		assertEquals(sent.subList(0, 2), sent.subList(2, sent.size()));
		proxy.leaveRoom();
		// After leaving, AVRoom holds no user and GetRoomUsers returns null, yet the proxy is
		// expected to give "[]".
		assertEquals("[]", proxy.getRoomUsers());
	}

	@Test
	public void audioControlsSetWhatTheGettersGive() {
		// AVRoom only stores these flags, so each getter must return what was last set:
		// AUDIO_PAUSED after pause and AUDIO_PLAYING after resume.
		proxy.enableSpeaker(false);
		proxy.enableMic(false);
		proxy.pauseAudio();
		assertFalse(proxy.getSpeakerState());
		assertFalse(proxy.getMicState());
		assertEquals(AVRoom.AUDIO_PAUSED, proxy.getAudioState());
		proxy.enableSpeaker(true);
		proxy.enableMic(true);
		proxy.resumeAudio();
		assertTrue(proxy.getSpeakerState());
		assertTrue(proxy.getMicState());
		assertEquals(AVRoom.AUDIO_PLAYING, proxy.getAudioState());
	}

	@Test
	public void textMessagesGoOutAndComeIn() throws Exception {
		proxy.getInRoom(1234, "u1", "Alice");
		// AVRoom numbers sends from 1 upward and reports each through
		// OnSendBroadcastTextMsgResult, so the 258 data echoes this seq.
		long seq = proxy.sendBroadcastTextMsg("hello");
		JSONObject result = lastData(258);
		assertEquals("hello", result.getString("message"));
		assertEquals(seq, result.getLong("messageSeq"));

		Time sendTime = new Time();
		// The Time is set from milliseconds, and the JSON time is expected to be the same
		// millisecond value, 1765000000000.
		sendTime.set(1765000000000L);
		String timeAndSender = ",\"time\":1765000000000,\"sendUser\":{\"userId\":\"u2\",\"userName\":\"Bob\"}}";
		TextMsg text = new TextMsg();
		text.Msg = "hi all";
		text.SendTime = sendTime;
		text.SendUser = user("u2", "Bob");
		sdkCallback().OnReceiveBroadcastTextMsg(text);
		assertEquals("{\"message\":\"hi all\"" + timeAndSender, lastData(261).toString());
		CustomMsg custom = new CustomMsg();
		custom.Msg = "vote:3";
		custom.SendTime = sendTime;
		custom.SendUser = text.SendUser;
		sdkCallback().OnReceiveCustomBroadcastMsg(custom);
		assertEquals("{\"message\":\"vote:3\"" + timeAndSender, lastData(262).toString());
	}

	@Test
	public void eachServiceEventReachesUnity() throws Exception {
		AVRoomCallback sdk = sdkCallback();
		RoomUser bob = user("u2", "Bob");
		// The null left-user array is expected in Unity as an empty array.
		sdk.OnRoomUsersUpdate(new RoomUser[] { bob }, null);
		sdk.OnDisconnected(5);
		sdk.OnError(6, "bad");
		sdk.OnSelfBeginTalking();
		sdk.OnSelfKeepTalking();
		sdk.OnSelfEndTalking();
		sdk.OnOthersBeginTalking(bob);
		sdk.OnOthersKeepTalking(bob);
		sdk.OnOthersEndTalking(bob);
		sdk.OnKickOut(2, "gone");
		sdk.OnDeviceError("mic", 9);
		String b = "{\"userId\":\"u2\",\"userName\":\"Bob\"}";
		// Each entry is the methodId, one space, then the data; the three self-talking events
		// carry empty data.
		String[] data = { "259 {\"newUsers\":[" + b + "],\"leftUsers\":[]}", "263 {\"code\":5}",
				"264 {\"code\":6,\"desc\":\"bad\"}", "265 {}", "266 {}", "267 {}", "268 {\"user\":" + b + "}",
				"269 {\"user\":" + b + "}", "270 {\"user\":" + b + "}", "271 {\"code\":2,\"message\":\"gone\"}",
				"274 {\"deviceName\":\"mic\",\"code\":9}" };
		List<String> sent = unitySent();
		// The counts match, so no event was dropped or sent twice.
		assertEquals(data.length, sent.size());
		for (int i = 0; i < data.length; i++) {
			String[] idAndData = data[i].split(" ", 2);
			assertEquals("AVRoomClient _OnAVRoomCallBack {\"methodId\":" + idAndData[0] + ",\"data\":" + idAndData[1] + "}",
					sent.get(i));
		}
	}

	@Test
	public void auxAudioIsPulledInChunksAndStartsAgain() throws Exception {
		AVRoomCallback sdk = sdkCallback();
		// Ten bytes pulled 4 at a time: 0-3, then 4-7, then only 8 and 9 with nLenData 2. The next
		// pull starts at 0 again, and each chunk keeps the rate, channels and depth given here.
		AVRoomCallbackDelegate.onAuxDataPrepared(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 10, 44100, 2, 16);
		AuxData first = sdk.OnAuxCallback(4);
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, first.bufData);
		assertEquals(44100, first.nSampleRate);
		assertEquals(2, first.nNumChannels);
		assertEquals(16, first.nBitDepth);
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, sdk.OnAuxCallback(4).bufData);
		AuxData last = sdk.OnAuxCallback(4);
		assertEquals(2, last.nLenData);
		assertArrayEquals(new byte[] { 8, 9 }, last.bufData);
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, sdk.OnAuxCallback(4).bufData);
	}

	@Test
	public void auxRemainderEqualToTheRequestWrapsAndDisableRestarts() throws Exception {
		AVRoomCallback sdk = sdkCallback();
		// Eight bytes: after 0-3, the 4 left exactly fill the request, so the following 3-byte
		// pull starts over at 0. enableAux(false) restarts from 0 as well, and after leaveRoom a
		// pull returns null.
		AVRoomCallbackDelegate.onAuxDataPrepared(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 8, 8000, 1, 8);
		sdk.OnAuxCallback(4);
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, sdk.OnAuxCallback(4).bufData);
		assertArrayEquals(new byte[] { 0, 1, 2 }, sdk.OnAuxCallback(3).bufData);
		proxy.enableAux(false);
		assertArrayEquals(new byte[] { 0, 1, 2 }, sdk.OnAuxCallback(3).bufData);
		proxy.leaveRoom();
		assertNull(sdk.OnAuxCallback(3));
	}

	@Test
	public void recorderBufferIsFetchedOnceByItsRequestCode() throws Exception {
		AVRoomCallback sdk = sdkCallback();
		byte[] buffer = { 1, 2, 3 };
		// Event 273 carries a requestCode and the format but no bytes; Unity fetches the same
		// array by that code once, and a second fetch gives null.
		sdk.OnRecorderCallback(buffer, 3, 16000, 1, 16);
		JSONObject data = lastData(273);
		long requestCode = data.getLong("requestCode");
		data.remove("requestCode");
		assertEquals("{\"dataLength\":3,\"sampleRate\":16000,\"channels\":1,\"bitDepth\":16}", data.toString());
		assertSame(buffer, AVRoomCallbackDelegate.onRecorderCallbackReturn(requestCode));
		assertNull(AVRoomCallbackDelegate.onRecorderCallbackReturn(requestCode));

		sdk.OnRecorderCallback(buffer, 3, 16000, 1, 16);
		// leaveRoom drops the buffer before it is fetched, so its code returns null.
		proxy.leaveRoom();
		assertNull(AVRoomCallbackDelegate.onRecorderCallbackReturn(lastData(273).getLong("requestCode")));
	}
}
