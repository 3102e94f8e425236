/*
 * Application subclass that saves itself as a static instance, then starts the Wup layer, then
 * points the backend at the test environment on every launch.
 */
package com.tencent.ai.tvs;

import android.app.Application;

import com.tencent.ai.tvs.env.ELoginEnv;

import qrom.component.wup.base.RunEnv;
import qrom.component.wup.base.RunEnvType;

public class LoginApplication extends Application {
	private static LoginApplication instance = null;
	public static LoginApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		/* Wup的预先启动 */
		LoginWupManager.getInstance().startup();

		/* 默认连接测试后台 */
		setLoginEnv(ELoginEnv.TEST);
	}

	/**
	 * FORMAL maps to the IDC environment and TEST maps to Gamma; any other value leaves the
	 * current setting unchanged.
	 */
	public void setLoginEnv(ELoginEnv setEnv) {
		if (ELoginEnv.FORMAL == setEnv) {
			RunEnv.get().setEnvType(RunEnvType.IDC);
		} else if (ELoginEnv.TEST == setEnv) {
			RunEnv.get().setEnvType(RunEnvType.Gamma);
		}
	}

}
