/*
 * Plain stand-in for the QQ sign-in service's profile request. It answers the profile (nickname,
 * figureurl_qq_2, gender) that QQ's login reply gave for the token, while its session is valid;
 * otherwise onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<String, JSONObject>();

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Called by Tencent with each login reply: the account's profile, by its access token. */
	public static void rememberProfile(String accessToken, JSONObject reply) throws JSONException {
		JSONObject profile = new JSONObject();
		for (String key : new String[] {"nickname", "figureurl_qq_2", "gender"}) {
			profile.put(key, reply.optString(key));
		}
		PROFILES.put(accessToken, profile);
	}

	public void getUserInfo(IUiListener listener) {
		// Served from the login reply cached for this token, with no request; the QQ SDK asks QQ's
		// server for the profile.
		JSONObject profile = token.isSessionValid() ? PROFILES.get(token.getAccessToken()) : null;
		if (profile == null) {
			listener.onError(new UiError(100030, "no valid session"));
		} else {
			listener.onComplete(profile);
		}
	}
}
