/*
 * Plain stand-in for the WeChat sign-in service, not the service itself. sendReq opens WeChat
 * (package com.tencent.mm, action ACTION_REQUEST) by an Intent carrying the registered app id,
 * the request type and the request's fields. WeChat's reply Intent carries the extras "errCode",
 * "code" and "state"; handleIntent turns it into a SendAuth.Resp for the handler's onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String ACTION_REQUEST = "com.tencent.mm.opensdk.REQUEST";

	/**
	 * checkSignature is ignored, so WeChat's signature is never checked, unlike the SDK when it is
	 * true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean sendReq(BaseReq req) {
			Bundle extras = new Bundle();
			extras.putString("appid", appId);
			extras.putInt("type", req.getType());
			req.toBundle(extras);
			Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("errCode")) {
				return false;
			}
			// Every reply becomes a SendAuth.Resp, whatever request it answers; the SDK builds the
			// matching reply type.
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra("errCode", 0);
			resp.code = intent.getStringExtra("code");
			resp.state = intent.getStringExtra("state");
			handler.onResp(resp);
			return true;
		}
	}
}
