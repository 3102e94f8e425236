/*
 * Plain stand-in for the WeChat sign-in service's request base.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * Lacks the SDK's checkArgs check.
 */
public abstract class BaseReq {
	public abstract int getType();

	/** Puts the request's fields into the Intent extras that open WeChat. */
	public abstract void toBundle(Bundle bundle);
}
