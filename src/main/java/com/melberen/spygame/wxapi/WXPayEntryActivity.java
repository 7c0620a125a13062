/*
 * Sends WeChat payment requests and reports the outcome to the Unity object _PAY_MANAGER through
 * PayReturn, with "1" for success and "0" for any other result. InitPay stores the context and the
 * shared IWXAPI, which WXPay, onCreate and onNewIntent all use, so it must be called first. WXPay
 * keeps the last request and its send time in static fields. In the cancel case, onResp reads them
 * to resend the same request when the cancel comes back quickly, and it clears the request after a
 * success.
 */
package com.melberen.spygame.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static IWXAPI api;
	private static PayReq req;
	private static Long time;
	private static Context con;

	public static void InitPay(Context context, IWXAPI wxapi) {
		con = context;
		api = wxapi;
	}

	public static void WXPay(String appID, String partnerid, String prepayid,
			String pack, String noncestr, String timestamp, String sign) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(con, "没有安装微信", Toast.LENGTH_SHORT).show();
		} else {
			req = new PayReq();
			req.appId = appID;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.packageValue = pack;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.sign = sign;
			api.sendReq(req);
			// Whole seconds since the epoch, truncated by the division. The cancel branch of
			// onResp compares this value.
			time = System.currentTimeMillis() / 1000;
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
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {

			case BaseResp.ErrCode.ERR_OK:

				UnityPlayer.UnitySendMessage("_PAY_MANAGER","PayReturn", "1");
				// Drops the stored request once paid, so it cannot be resent later.
				req = null;
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:

				Log.d("微信支付","用户取消");
				UnityPlayer.UnitySendMessage("_PAY_MANAGER","PayReturn", "0");
				// Example: a request sent at second 1000 and cancelled at second 1001 gives 1 < 2
				// and is resent. A cancel at second 1002 gives 2 and is not resent.
				Long nowTime = System.currentTimeMillis() / 1000;
				Log.d("nowTime = ",nowTime.toString());
				Log.d("time = ",time.toString());
				// a cancel arriving within 2 seconds of sending resends the request
				if (nowTime - time < 2)
					api.sendReq(req);
				break;

			default:

				UnityPlayer.UnitySendMessage("_PAY_MANAGER","PayReturn", "0");
				Log.d("微信支付","签名错误");
				break;

			}
		}
		// Finishes even for non-payment responses, so this activity never stays open.
		finish();
	}
}
