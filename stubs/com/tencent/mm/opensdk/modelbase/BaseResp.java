/*
 * Plain stand-in for the WeChat sign-in service's reply base.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	/**
	 * Only three of the SDK's codes.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
