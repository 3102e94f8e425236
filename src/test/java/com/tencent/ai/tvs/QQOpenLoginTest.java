/*
 * Robolectric tests of QQ login through LoginProxy against the local AccountServer. loginQQ checks
 * the intent sent to QQ, returns a JSON reply through handleQQOpenIntent, and waits for callback 3
 * and the server's GUID report. The tests then check the stored ids, token and profile, session
 * reuse, cancellation, and token verification.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class QQOpenLoginTest extends LoginTestBase {
	@Before
	public void setUp() throws Exception {
		startWithServer(ELoginPlatform.QQOpen);
	}

	/** Starts the QQ login and hands QQ's result for the account back to the library. */
	void loginQQ(String openId) throws Exception {
		// The request code captured here goes back with the reply, as a result from QQ would carry
		// it.
		proxy.requestLogin(ELoginPlatform.QQOpen, "p", "d", activity);
		IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
		assertEquals("qqapp", qq.intent.getStringExtra("appid"));
		// The access token, "qq-at-" plus the openid, is what the tests later find in preferences
		// and verify.
		String reply = "{\"openid\":\"" + openId + "\",\"access_token\":\"qq-at-" + openId + "\",\"expires_in\":\"7776000\","
				+ "\"nickname\":\"Q\",\"figureurl_qq_2\":\"img-q\",\"gender\":\"男\"}";
		proxy.handleQQOpenIntent(qq.requestCode, Activity.RESULT_OK, new Intent().putExtra("response", reply));
		awaitEvent("ok:3");
		// Waiting for the report as well means no login request is still running when the test
		// continues.
		awaitHandled(server, "reportQBGUID:200");
	}

	@Test
	public void qqLoginBringsIdTokensAndProfileAndKeepsTheSession() throws Exception {
		loginQQ("qo1");
		assertEquals(Arrays.asList("ok:5", "ok:3"), events);
		assertEquals("tvs-qo1", QQOpenInfoManager.getInstance().tvsID);
		assertEquals("qq-at-qo1", app().getSharedPreferences("tokendata", Context.MODE_PRIVATE).getString("qqopen_accesstoken", null));
		assertTrue(proxy.isTokenExist(ELoginPlatform.QQOpen, app()));
		UserInfoManager user = UserInfoManager.getInstance();
		assertEquals("Q", user.nickName);
		assertEquals("img-q", user.headImgUrl);
		assertEquals(0, user.sex);

		// With the token stored, a second login starts no QQ activity; after clearToken it starts
		// one again.
		proxy.requestLogin(ELoginPlatform.QQOpen, "p", "d", activity);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		proxy.clearToken(ELoginPlatform.QQOpen, app());
		proxy.requestLogin(ELoginPlatform.QQOpen, "p", "d", activity);
		assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
	}

	@Test
	public void cancelledLoginGivesOnlyTheProfileError() throws Exception {
		proxy.requestLogin(ELoginPlatform.QQOpen, "p", "d", activity);
		IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
		proxy.handleQQOpenIntent(qq.requestCode, Activity.RESULT_CANCELED, null);
		// An always-true condition just idles the looper once, letting any posted callbacks run
		// before the check.
		await(() -> true);
		assertEquals(Arrays.asList("err:5"), events);
		assertTrue(server.handled.isEmpty());
	}

	@Test
	public void qqTokenCheckAcceptsTheLoginTokenOnly() throws Exception {
		loginQQ("qo2");
		proxy.requestTokenVerify(ELoginPlatform.QQOpen, "p", "d");
		awaitEvent("ok:4");
		// AccountServer noted the real QQ token during getQBId; a token it never saw maps to no
		// openid, so tokenVerify fails.
		QQOpenInfoManager.getInstance().accessToken = "qq-at-forged";
		proxy.requestTokenVerify(ELoginPlatform.QQOpen, "p", "d");
		awaitEvent("err:4");
	}
}
