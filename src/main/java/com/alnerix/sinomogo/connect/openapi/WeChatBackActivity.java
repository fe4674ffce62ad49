/*
 * Base activity that a subclass turns into the entry point the WeChat SDK calls back after a
 * share. onCreate and onNewIntent pass the incoming intent to an IWXAPI built with the configured
 * WeChat app id, and the SDK then calls onResp. onResp turns the result code into the same success
 * or failure broadcast that ShareService sends. It also closes an open ShareUI activity and
 * finishes itself.
 */
package com.alnerix.sinomogo.connect.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnerix.sinomogo.connect.core.ConnectManager;
import com.alnerix.sinomogo.oauth.CountlyEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WXEntryActivity is WeChat back activity if developing WXEntryActivity,this
 * activity is abstract
 * 
 */
public abstract class WeChatBackActivity extends Activity implements
		IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent depends on it already existing.
	 */
	private IWXAPI api;

	private void shareMessage(String shareType, boolean flag) {

		Intent intent = new Intent();

		intent.putExtra("SHARE_TYPE", shareType);

		intent.putExtra("SHARE_FLAG", flag);

		intent.setAction(getPackageName()
				+ ".android.intent.action.EDIT.SinoMoGoConnect");

		// the result receiver is declared in the manifest: only a broadcast aimed at the package reaches it
		intent.setPackage(getPackageName());

		if (ShareUI.activity != null) {
			ShareUI.activity.finish();
		}

		sendBroadcast(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this,
				ConnectManager.getInstance().getConfig()
						.getWeChatAppId(), false);
		api.handleIntent(getIntent(),
				this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calling setIntent makes later getIntent() calls return this newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	// send message back to share service
	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as success and logs the analytics event. Cancel, denial and any other
		// code all broadcast false.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:

			shareMessage("wechat", true);

			CountlyEvent.getInstance().snsSharingScc("WeChat");

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:

			shareMessage("wechat", false);

			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:

			shareMessage("wechat", false);

			break;
		default:

			shareMessage("wechat", false);

			break;
		}

		// The activity finishes after every response, whatever the code.
		finish();
	}

}
