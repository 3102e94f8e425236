/*
 * Lazily created shared LoginInfoManager instance whose fields are kept apart from WxInfoManager's
 * instance.
 */
package com.tencent.ai.tvs.info;

public class QQOpenInfoManager extends LoginInfoManager {
	private static QQOpenInfoManager mInstance = null;
	public static QQOpenInfoManager getInstance(){
		if(null == mInstance){
			mInstance = new QQOpenInfoManager();
		}
		return mInstance;
	}
}
