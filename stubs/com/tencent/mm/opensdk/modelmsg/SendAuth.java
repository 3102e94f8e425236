/*
 * Plain stand-in for the WeChat sign-in service's auth request and reply.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
	private static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			bundle.putString("scope", scope);
			bundle.putString("state", state);
		}
	}

	/**
	 * Lacks the SDK reply's lang and country fields.
	 */
	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
