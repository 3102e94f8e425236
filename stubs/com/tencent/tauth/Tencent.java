/*
 * Plain stand-in for the QQ sign-in service, not the service itself. login starts QQ (package
 * com.tencent.mobileqq) for a result, with the app id and scope as extras. QQ's result carries
 * the reply JSON in the extra "response" (openid, access_token, expires_in, and the account's
 * nickname, figureurl_qq_2 and gender); onActivityResultData gives it to onComplete, a cancel to
 * onCancel and a reply without those first three fields to onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final int REQUEST_LOGIN = 0x5151;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		token.setAccessToken(accessToken, expiresInSeconds);
	}

	/**
	 * Ignores the listener and always returns 0; a result reaches a listener only through
	 * onActivityResultData.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent().setPackage("com.tencent.mobileqq")
				.putExtra("appid", token.getAppId()).putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return true;
		}
		String reply = data == null ? null : data.getStringExtra("response");
		try {
			JSONObject response = new JSONObject(reply == null ? "" : reply);
			response.getString("openid");
			response.getString("expires_in");
			// Caches the profile for UserInfo, which the QQ SDK does not do.
			UserInfo.rememberProfile(response.getString("access_token"), response);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad reply: " + reply));
		}
		return true;
	}
}
