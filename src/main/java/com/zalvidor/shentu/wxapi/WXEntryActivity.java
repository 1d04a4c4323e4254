/*
 * Receives WeChat callbacks for this app: the WeChat SDK parses the launching intent and calls
 * back onReq or onResp, and onResp turns login and share results into broadcasts before closing
 * the screen. When the payment library's mini-program flag is set, it instead closes at once and
 * hands off to UnifiedPay.
 */
package com.zalvidor.shentu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.UnifiedPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainApplication.MINI_PROGRAM_TAG) {
			finish();
			UnifiedPay.sendTag(this);
		} else {
			api = WXAPIFactory
					.createWXAPI(this, GlobalStatus.WechatAPPID, false);
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest launch before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("cocos2dx", "WXEntryActivity on new intent");
	}

	/**
	 * Dispatches auth and share responses by type.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d("cocos2dx", "onResp type = " + resp.getType());
		Log.d("cocos2dx", "onResp code = " + resp.errCode);
		Log.d("cocos2dx", "onResp err  = " + resp.errStr);
		// Every branch ends by finishing the activity, either directly or inside the helper it
		// calls.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			onAuthResp((SendAuth.Resp) resp);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			onSendMsgToWX(resp);
			break;
		default:
			finish();
			break;
		}
	}

	private void onAuthResp(SendAuth.Resp resp) {
		Log.d("cocos2dx", "onAuthResp");
		Intent intent = new Intent();
		intent.setAction("com.zalvidor.shentu.wechat.auth");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		// The full auth response, including its code, is copied into the extras, and setPackage
		// limits delivery to receivers in this app.
		resp.toBundle(bundle);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		Log.d("cocos2dx", "onAuthRes sendBroadcast");
		finish();
	}

	private void onSendMsgToWX(BaseResp resp) {
		Intent intent = new Intent();
		intent.setAction("com.zalvidor.shentu.wechat.share");
		boolean success = false;
		Bundle bundle = new Bundle();
		// Any code other than ERR_OK, including a user cancel, is reported as false.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			success = true;
			break;
		}
		bundle.putBoolean("wechat_share", success);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		finish();
	}
}
