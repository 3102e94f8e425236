/*
 * Plain stand-in for the QQ sign-in service's error.
 */
package com.tencent.tauth;

/**
 * No errorDetail field, unlike the SDK's UiError.
 */
public class UiError {
	public final int errorCode;
	public final String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
