package com.tencent.ai.tvs.env;

/**
 * Login code can only pick between these two environments.
 */
public enum ELoginEnv {
	FORMAL,			// 正式环境
	TEST,			// 测试环境
}
