/*
 * Bridges WeChat login to a Unity scene. InitWeChat creates and registers the shared static
 * IWXAPI, and LoginWeChat sends an authorization request. WeChat then launches this activity,
 * whose onCreate or onNewIntent hands the intent back to the API so the result arrives in onResp.
 * A successful result forwards its auth code to the Unity object _LOGIN_MANAGER, and any other
 * result is only logged. InitWeChat must run first, because api is static and stays null until
 * then.
 */
package com.melberen.spygame.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static Context con ;
	private static IWXAPI api;//第三方app和微信通信的openapi接口
	private static String appID = "";

	/**
	 * Returns the registered api so other code, such as WXPayEntryActivity.InitPay, can reuse the
	 * same instance.
	 */
	public static IWXAPI InitWeChat(Context context, String id) {
		appID = id;
		con = context;
		api = WXAPIFactory.createWXAPI(con, appID, true);
		api.registerApp(appID);
		return api;
	}

	/**
	 * Without WeChat installed, only a toast is shown. Otherwise the result comes back later
	 * through onResp, not as a return value.
	 */
	public static void LoginWeChat(Context context) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "acmegames";
			api.sendReq(req);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls see this newest intent instead of the one the activity was
		// started with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {

		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.d("BaseResp", "发送成功");
			// Assumes a successful response is a SendAuth.Resp, since LoginWeChat is the only
			// request this class sends.
			String code = ((SendAuth.Resp) baseResp).code;
			UnityPlayer.UnitySendMessage("_LOGIN_MANAGER","GetAccessToken", code);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.d("BaseResp", "发送失败");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.d("BaseResp", "发送被拒绝");
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Log.d("BaseResp", "不支持错误");
			break;
		case BaseResp.ErrCode.ERR_COMM:
			Log.d("BaseResp", "一般错误");
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			Log.d("BaseResp", "发送失败");
			break;
		default:
			Log.d("BaseResp", "默认错误");
			break;
		}
		// Runs for every result, so the activity closes once the response is handled.
		finish();
	}
}
