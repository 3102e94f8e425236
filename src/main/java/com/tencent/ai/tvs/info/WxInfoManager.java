/*
 * Lazily created shared LoginInfoManager instance, apart from QQOpenInfoManager's, returned by
 * every getInstance call.
 */
package com.tencent.ai.tvs.info;

public class WxInfoManager extends LoginInfoManager {
	private static WxInfoManager mInstance = null;
	public static WxInfoManager getInstance(){
		if(null == mInstance){
			mInstance = new WxInfoManager();
		}
		return mInstance;
	}
}
