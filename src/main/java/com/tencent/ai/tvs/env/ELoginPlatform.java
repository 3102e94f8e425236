package com.tencent.ai.tvs.env;

/**
 * Identifies the login platform; QQOpen and QQ are separate values.
 */
public enum ELoginPlatform {
	WX,				// 微信
	QQOpen,			// QQ
	QQ,
}
