/*
 * The start. Unity loads this plug-in and can't be had here, so this example does Unity's part
 * and no more, under Robolectric: it sets UnityPlayer.currentActivity, signs in and pays through
 * WeChat (the WeChat app's stand-in answers), drives a voice room, and prints what Unity was sent
 * and what the calls returned. It asserts nothing and is not in the default test run:
 *   mvn -B test -Dtest=UnityHostExample
 */
import android.app.Activity;

import com.melberen.spygame.wxapi.WXEntryActivity;
import com.melberen.spygame.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;
import com.zego.avroom.unity3dproxy.AVRoomProxy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private int printed;

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		WeChatApp.install();

		IWXAPI api = WXEntryActivity.InitWeChat(activity, "wx0123456789abcdef");
		WXPayEntryActivity.InitPay(activity, api);
		WXEntryActivity.LoginWeChat(activity);
		WeChatApp.answerSignIn(BaseResp.ErrCode.ERR_OK, "auth-code-42");
		printSent("LoginWeChat");
		WXPayEntryActivity.WXPay("wx0123456789abcdef", "1900000109", "wx201410272009395522657a690389285100",
				"Sign=WXPay", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS", "1412000000", "C380BEC2BFD727A4B6845133519F3AD6");
		WeChatApp.answerPay();
		printSent("WXPay");

		AVRoomProxy room = new AVRoomProxy();
		room.setCallback("AVRoomCallbackClient");
		System.out.println("init returned " + room.init(1739272706, new byte[] { 1, 2, 3, 4 }));
		System.out.println("getInRoom returned " + room.getInRoom(1234, "user-1", "Alice"));
		printSent("getInRoom");
		System.out.println("getRoomUsers returned " + room.getRoomUsers());
		System.out.println("sendBroadcastTextMsg returned " + room.sendBroadcastTextMsg("hello room"));
		printSent("sendBroadcastTextMsg");
		room.leaveRoom();
		System.out.println("getRoomUsers after leaveRoom returned " + room.getRoomUsers());
	}

	private void printSent(String step) {
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		for (; printed < sent.size(); printed++)
			System.out.println(step + " sent Unity: " + sent.get(printed).msg.replace('\t', ' '));
	}
}
