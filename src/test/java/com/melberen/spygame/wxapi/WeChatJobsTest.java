/*
 * Checks the WeChat sign-in and pay bridge under Robolectric. Each test starts a plain activity as
 * Unity's current activity and usually installs com.tencent.mm through WeChatApp before
 * initialising both entries. It then makes a request, reads back the intent the SDK started at
 * WeChat, and answers it. What reached Unity is read from the Android log under UnityPlayer.TAG,
 * so the assertions compare game object, method and message.
 */
package com.melberen.spygame.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
	/**
	 * The same id goes to InitWeChat and to every pay() request, so both the registration
	 * broadcast and the pay extras carry it.
	 */
	private static final String APP_ID = "wx0123456789abcdef";
	private Activity unity;

	@Before
	public void startUnity() {
		// A fresh activity for each test, assigned to the field that Unity sets, before any bridge
		// call runs.
		unity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = unity;
	}

	/**
	 * install runs first so that InitWeChat finds com.tencent.mm with the signature the SDK
	 * checks; InitPay gets the very api that InitWeChat returned.
	 */
	private IWXAPI installAndInit() throws Exception {
		WeChatApp.install();
		IWXAPI api = WXEntryActivity.InitWeChat(unity, APP_ID);
		WXPayEntryActivity.InitPay(unity, api);
		return api;
	}

	/**
	 * The WXPay arguments in order are app id, partner id, prepay id, package, nonce, timestamp
	 * and sign; wxPaySendsThePayRequest maps each one to its request extra.
	 */
	private static void pay() {
		WXPayEntryActivity.WXPay(APP_ID, "partner", "prepay-1", "Sign=WXPay", "nonce", "1412000000", "sign");
	}

	/** What Unity was sent, each as "gameObject method message". */
	private static List<String> unitySent() {
		List<String> sent = new ArrayList<String>();
		// Tabs become spaces, so "_LOGIN_MANAGER\tGetAccessToken\tcode-1" compares as
		// "_LOGIN_MANAGER GetAccessToken code-1".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			sent.add(item.msg.replace('\t', ' '));
		return sent;
	}

	@Test
	public void initWeChatRegistersTheAppIdWithWeChat() throws Exception {
		IWXAPI api = installAndInit();
		assertTrue(api.isWXAppInstalled());
		boolean registered = false;
		// Registration appears as a broadcast whose _mmessage_content carries the app id; any one
		// matching broadcast sets the flag.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			registered |= ("weixin://registerapp?appid=" + APP_ID).equals(sent.getStringExtra("_mmessage_content"));
		assertTrue(registered);
	}

	@Test
	public void loginWeChatSendsTheAuthRequest() throws Exception {
		installAndInit();
		WXEntryActivity.LoginWeChat(unity);
		// takeRequest skips started activities outside com.tencent.mm, so this is the auth request
		// itself.
		Intent request = WeChatApp.takeRequest();
		assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
		assertEquals("acmegames", request.getStringExtra("_wxapi_sendauth_req_state"));
	}

	@Test
	public void withoutWeChatLoginAndPayShowTheToastAndSendNothing() {
		// Nothing is installed here, so login and pay are each expected to show the same toast and
		// start nothing at WeChat.
		IWXAPI api = WXEntryActivity.InitWeChat(unity, APP_ID);
		WXPayEntryActivity.InitPay(unity, api);
		WXEntryActivity.LoginWeChat(unity);
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		// The reset proves that the second toast came from pay and not from the earlier login.
		ShadowToast.reset();
		pay();
		assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(WeChatApp.takeRequest());
	}

	@Test
	public void signInAnswerSendsTheCodeToUnity() throws Exception {
		installAndInit();
		WXEntryActivity.LoginWeChat(unity);
		// answerSignIn copies the request's state into the response; with ERR_OK the code is
		// expected to reach _LOGIN_MANAGER as GetAccessToken, and the entry finishes.
		Activity entry = WeChatApp.answerSignIn(BaseResp.ErrCode.ERR_OK, "code-1");
		assertEquals("[_LOGIN_MANAGER GetAccessToken code-1]", unitySent().toString());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void signInAnswerReachesAnOpenEntryThroughOnNewIntent() throws Exception {
		installAndInit();
		// An entry that is already resumed must get the answer through onNewIntent, so answer
		// returns that instance rather than building a new one.
		Activity open = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		WXEntryActivity.LoginWeChat(unity);
		assertSame(open, WeChatApp.answerSignIn(BaseResp.ErrCode.ERR_OK, "code-2"));
		assertEquals("[_LOGIN_MANAGER GetAccessToken code-2]", unitySent().toString());
		assertTrue(open.isFinishing());
	}

	@Test
	public void otherSignInCodesSendUnityNothing() throws Exception {
		installAndInit();
		// Each of these codes, including the unknown -99, finishes the entry but logs nothing;
		// LoginWeChat runs before every answer because each answerSignIn takes one request.
		int[] codes = { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_SENT_FAILED, -99 };
		for (int code : codes) {
			WXEntryActivity.LoginWeChat(unity);
			assertTrue(WeChatApp.answerSignIn(code, null).isFinishing());
		}
		assertEquals(0, unitySent().size());
	}

	@Test
	public void wxPaySendsThePayRequest() throws Exception {
		installAndInit();
		pay();
		Intent request = WeChatApp.takeRequest();
		assertEquals(APP_ID, request.getStringExtra("_wxapi_payreq_appid"));
		assertEquals("partner", request.getStringExtra("_wxapi_payreq_partnerid"));
		assertEquals("prepay-1", request.getStringExtra("_wxapi_payreq_prepayid"));
		assertEquals("Sign=WXPay", request.getStringExtra("_wxapi_payreq_packagevalue"));
		assertEquals("nonce", request.getStringExtra("_wxapi_payreq_noncestr"));
		assertEquals("1412000000", request.getStringExtra("_wxapi_payreq_timestamp"));
		assertEquals("sign", request.getStringExtra("_wxapi_payreq_sign"));
	}

	@Test
	public void payAnswersReachUnity() throws Exception {
		installAndInit();
		pay();
		// answerPay answers ERR_COMM, which is expected as PayReturn 0; the ERR_OK answer below
		// gives PayReturn 1.
		assertTrue(WeChatApp.answerPay().isFinishing());
		pay();
		PayResp paid = new PayResp();
		paid.errCode = BaseResp.ErrCode.ERR_OK;
		assertTrue(WeChatApp.answer(WeChatApp.takeRequest(), paid).isFinishing());
		assertEquals("[_PAY_MANAGER PayReturn 0, _PAY_MANAGER PayReturn 1]", unitySent().toString());
	}

	@Test
	public void cancelWithinTwoSecondsSendsTheSameRequestAgain() throws Exception {
		installAndInit();
		pay();
		Intent request = WeChatApp.takeRequest();
		PayResp cancel = new PayResp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A cancel right after the request is expected to start the same request again, with the
		// same prepay id and sign.
		assertTrue(WeChatApp.answer(request, cancel).isFinishing());
		Intent again = WeChatApp.takeRequest();
		assertNotNull(again);
		assertEquals("prepay-1", again.getStringExtra("_wxapi_payreq_prepayid"));
		assertEquals(request.getStringExtra("_wxapi_payreq_sign"), again.getStringExtra("_wxapi_payreq_sign"));

		// The app's own classes read the real clock: a cancel 2 s after the request is not resent.
		Thread.sleep(2000);
		// After the sleep, the cancel is not resent, and both cancels reach Unity as PayReturn 0.
		WeChatApp.answer(again, cancel);
		assertNull(WeChatApp.takeRequest());
		assertEquals("[_PAY_MANAGER PayReturn 0, _PAY_MANAGER PayReturn 0]", unitySent().toString());
	}
}
