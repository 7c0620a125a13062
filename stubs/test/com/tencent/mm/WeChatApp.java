/*
 * Stand-in for the WeChat app (a sign-in and billing service that can't be had here), on the
 * Robolectric device. It installs com.tencent.mm with the signature that the SDK checks, takes
 * the request intent that the SDK started at it, and answers by opening the app's entry activity
 * with a response intent made as WeChat makes one. As a billing service it answers unpaid.
 * It needs Robolectric, so it is compiled with the tests.
 */
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {
	public static final String PACKAGE = "com.tencent.mm";
	private static final String PAY_ENTRY = PACKAGE + ".plugin.wallet.PayEntryActivity";
	private static final String CONTENT = "weixin://sendresp";

	private WeChatApp() {
	}

	/** Installs WeChat with the SDK's own WX_APP_SIGNATURE and the pay entry that WXPay needs. */
	public static void install() throws ReflectiveOperationException {
		java.lang.reflect.Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
				.getDeclaredField("WX_APP_SIGNATURE");
		field.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.signatures = new Signature[] { new Signature((String) field.get(null)) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The next request that the SDK started at WeChat, or null when it started none. */
	public static Intent takeRequest() {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null
				|| !PACKAGE.equals(intent.getComponent().getPackageName())));
		return intent;
	}

	/** Answers the next sign-in request with this result and auth code. */
	public static Activity answerSignIn(int errCode, String code) {
		Intent request = takeRequest();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
		return answer(request, resp);
	}

	/** Answers the next pay request: no money is taken here, so the payment stays unpaid. */
	public static Activity answerPay() {
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_COMM;
		return answer(takeRequest(), resp);
	}

	/**
	 * Opens the requesting app's entry activity with this response, as WeChat does: onNewIntent
	 * when that activity is open (resumed and not finishing), else a new one. Returns the activity
	 * that got the answer.
	 */
	public static Activity answer(Intent request, BaseResp resp) {
		String appPackage = request.getStringExtra("_mmessage_appPackage");
		int version = request.getIntExtra("_mmessage_sdkVersion", 0);
		resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String entry = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
		Intent intent = new Intent().setClassName(appPackage, appPackage + entry).putExtras(extras)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", CONTENT)
				.putExtra("_mmessage_sdkVersion", version)
				.putExtra("_mmessage_appPackage", PACKAGE)
				.putExtra("_mmessage_checksum", a.a(CONTENT, version, PACKAGE));
		Class<? extends Activity> activityClass;
		try {
			activityClass = Class.forName(appPackage + entry).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (Activity open : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (activityClass.isInstance(open) && !open.isFinishing()) {
				InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, intent);
				return open;
			}
		}
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}
}
