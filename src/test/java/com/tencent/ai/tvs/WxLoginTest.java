/*
 * Robolectric tests of WeChat login and of LoginWupManager's account requests against the local
 * AccountServer. wxReply imitates WeChat handing an auth result back through handleWxIntent. The
 * server turns the code into an openid, tokens and a profile, so each test's code names its user.
 * The tests cover login, bad replies, a stopped server, token refresh, phone binding, environment
 * choice and logging.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import accountserver.AccountServer;

import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WxLoginTest extends LoginTestBase {
	@Before
	public void setUp() throws Exception {
		startWithServer(ELoginPlatform.WX);
	}

	/** WeChat's reply to the auth request, as WeChat hands it back to the app. */
	void wxReply(int errCode, String code) {
		proxy.handleWxIntent(new Intent().putExtra("errCode", errCode).putExtra("code", code).putExtra("state", "none"));
	}

	@Test
	public void wxLoginBringsTokensIdAndProfile() throws Exception {
		proxy.requestLogin(ELoginPlatform.WX, "p", "d", activity);
		// The WeChat request is started through the application, so it is read from the
		// application's shadow rather than the activity's.
		Intent wechat = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", wechat.getPackage());
		assertEquals("snsapi_userinfo", wechat.getStringExtra("scope"));
		assertEquals("wxapp", wechat.getStringExtra("appid"));

		wxReply(0, "alice");
		awaitHandled(server, "reportQBGUID:200");
		awaitEvent("ok:5");
		// Exactly three callbacks must arrive, in this order; a repeated or extra one fails the
		// test.
		assertEquals(Arrays.asList("ok:0", "ok:2", "ok:5"), events);
		assertTrue(proxy.isTokenExist(ELoginPlatform.WX, app()));
		// AccountServer derives the openid as "wx-" plus the code, and the tvs id as "tvs-" plus
		// the openid.
		assertEquals("tvs-wx-alice", WxInfoManager.getInstance().tvsID);
		assertEquals("alice", UserInfoManager.getInstance().nickName);
		assertEquals("", UserInfoManager.getInstance().phoneNumber);
		assertEquals(9, proxy.getClientId(ELoginPlatform.WX).split(",").length);
	}

	@Test
	public void refusedCodeIsAnAuthErrorAndCancelIsSilent() throws Exception {
		// The list must hold only one error, so the errCode -2 reply may add no callback of its
		// own.
		wxReply(-2, "");
		wxReply(0, "");
		awaitEvent("err:0");
		assertEquals(Arrays.asList("err:0"), events);
	}

	@Test
	public void unreachableServerAndUnreadableReplyAreErrors() throws Exception {
		server.stop();
		wxReply(0, "frank");
		awaitEvent("err:0");
		LoginWupManager.getInstance().requestGetQBId(ELoginPlatform.QQOpen);
		awaitEvent("err:3");
		assertEquals(Arrays.asList("err:0", "err:3"), events);
		// An empty reply body cannot be parsed, so dispatchReportQBGUIDRsp returns -1.
		assertEquals(-1, WupDataFactory.dispatchReportQBGUIDRsp(new byte[0]));
	}

	@Test
	public void wxTokenCheckRefreshesAndSavesTokens() throws Exception {
		wxReply(0, "carol");
		awaitHandled(server, "reportQBGUID:200");
		// On this new server the login's token ends in -1; the refresh issues serial 2, so the
		// access token changes.
		String oldToken = WxInfoManager.getInstance().accessToken;

		proxy.requestTokenVerify(ELoginPlatform.WX, "p", "d");
		awaitEvent("ok:1");
		String newToken = WxInfoManager.getInstance().accessToken;
		assertNotEquals(oldToken, newToken);
		assertEquals(newToken, app().getSharedPreferences("tokendata", Context.MODE_PRIVATE).getString("wx_accesstoken", null));
		await(() -> Collections.frequency(server.handled, "reportQBGUID:200") == 2);

		// AccountServer never issued this refresh token, and it already consumed the login's one,
		// so wxRefresh answers 401 and the verify fails.
		WxInfoManager.getInstance().refreshToken = "rt-unknown";
		proxy.requestTokenVerify(ELoginPlatform.WX, "p", "d");
		awaitEvent("err:1");
	}

	@Test
	public void boundPhoneComesBackAndAccountRequestsAreAnswered() throws Exception {
		wxReply(0, "dave");
		awaitHandled(server, "reportQBGUID:200");
		LoginWupManager wup = LoginWupManager.getInstance();
		UserInfoManager user = UserInfoManager.getInstance();

		user.phoneNumber = "13800000000";
		wup.requestGetCaptcha(ELoginPlatform.WX);
		await(() -> server.captchaSentTo("13800000000") != null);
		WxInfoManager.getInstance().captcha = server.captchaSentTo("13800000000");
		wup.requestBindPhoneNumber(ELoginPlatform.WX);
		awaitHandled(server, "bindPhoneNumber:200");
		// The number is cleared so that the later match proves retrieveQBId brought the bound
		// number back from the server.
		user.phoneNumber = "";
		wup.requestRetrieveQBId(ELoginPlatform.WX);
		await(() -> "13800000000".equals(user.phoneNumber));

		wup.requestCheckNeedCombine();
		awaitHandled(server, "checkNeedCombine:200");
		wup.requestReport(ELoginPlatform.WX);
		awaitHandled(server, "report:200");
		// AccountServer never issued this token, so it maps to no openid and tokenVerify answers
		// 401, which the manager keeps in idCenterCode.
		WxInfoManager.getInstance().accessToken = "at-forged";
		wup.requestTokenVerify(ELoginPlatform.WX);
		awaitEvent("err:4");
		assertEquals(401, WxInfoManager.getInstance().idCenterCode);
	}

	@Test
	public void requestsGoToTheChosenEnvironmentsServer() throws Exception {
		AccountServer formal = server("IDC");
		proxy.setLoginEnv(ELoginEnv.FORMAL);
		wxReply(0, "erin");
		awaitHandled(formal, "reportQBGUID:200");
		assertEquals("wxAuth:200", formal.handled.get(0));
		proxy.setLoginEnv(ELoginEnv.TEST);
		LoginWupManager.getInstance().requestCheckNeedCombine();
		// No wxAuth reached the test server, so it knows no openid and answers 404, and it handled
		// nothing else.
		awaitHandled(server, "checkNeedCombine:404");
		assertEquals(Arrays.asList("checkNeedCombine:404"), server.handled);
	}

	boolean logged(String prefix) {
		return ShadowLog.getLogsForTag("com.ubtechinc.alpha.mini").stream().anyMatch(log -> log.msg.startsWith(prefix));
	}

	@Test
	public void requestsAndRepliesAreLoggedUnderTheConfiguredPackage() throws Exception {
		LoginWupManager.getInstance().requestCheckNeedCombine();
		awaitHandled(server, "checkNeedCombine:404");
		await(() -> logged("reply 102"));
		assertTrue(logged("request 102 DobbyIDCenter.checkNeedCombine"));
	}
}
