/*
 * Robolectric tests of LoginProxy with no running server. They cover environment switching through
 * RunEnv, stored tokens per platform in the tokendata preferences, and the comma-joined client and
 * user ids. They also cover the info managers' fields with their GUID check, and
 * BindingAssistActivity closing itself.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.ProductManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import qrom.component.wup.base.RunEnv;
import qrom.component.wup.base.RunEnvType;

public class StartTest extends LoginTestBase {
	@Test
	public void hostStartsApplicationOnGammaAndSetLoginEnvSwitches() {
		// No proxy exists yet, so the Gamma environment comes from application start alone.
		assertSame(app(), LoginApplication.getInstance());
		assertEquals(RunEnvType.Gamma, RunEnv.get().getEnvType());

		LoginProxy proxy = proxy(activity());
		proxy.setLoginEnv(ELoginEnv.FORMAL);
		assertEquals(RunEnvType.IDC, RunEnv.get().getEnvType());
		// A null environment leaves the previous one, IDC, in place.
		proxy.setLoginEnv(null);
		assertEquals(RunEnvType.IDC, RunEnv.get().getEnvType());
		proxy.setLoginEnv(ELoginEnv.TEST);
		assertEquals(RunEnvType.Gamma, RunEnv.get().getEnvType());
	}

	@Test
	public void storedTokensAreFoundAndClearedPerPlatform() {
		LoginProxy proxy = proxy(activity());
		SharedPreferences tokens = app().getSharedPreferences("tokendata", Context.MODE_PRIVATE);
		assertFalse(proxy.isTokenExist(ELoginPlatform.WX, app()));

		// One key per platform is enough for isTokenExist: the WeChat refresh token and the QQ
		// openid.
		tokens.edit().putString("wx_refreshtoken", "rt").putString("qqopen_openid", "o").commit();
		assertTrue(proxy.isTokenExist(ELoginPlatform.WX, app()));
		assertTrue(proxy.isTokenExist(ELoginPlatform.QQOpen, app()));

		proxy.clearToken(ELoginPlatform.WX, app());
		assertFalse(proxy.isTokenExist(ELoginPlatform.WX, app()));
		// clearToken writes empty strings rather than removing keys, and isTokenExist treats an
		// empty string as absent.
		assertEquals("", tokens.getString("wx_refreshtoken", null));
		assertTrue(proxy.isTokenExist(ELoginPlatform.QQOpen, app()));
		proxy.clearToken(ELoginPlatform.QQOpen, app());
		assertFalse(proxy.isTokenExist(ELoginPlatform.QQOpen, app()));
		assertFalse(proxy.isTokenExist(ELoginPlatform.QQ, app()));
	}

	@Test
	public void clientIdHasNineFieldsOnlyWithProductIdAndDsn() {
		LoginProxy proxy = proxy(activity());
		LoginInfoManager wx = proxy.getInfoManager(ELoginPlatform.WX);
		wx.openID = "o1";
		wx.accessToken = "at";
		wx.refreshToken = "rt";
		wx.tvsID = "tvs";
		wx.expireTime = 7200;
		ProductManager.getInstance().productId = "p";
		ProductManager.getInstance().dsn = "d";
		// The nine fields are type, app id, openid, access token, refresh token, tvs id, expiry,
		// product id and dsn.
		assertEquals("WX,wxapp,o1,at,rt,tvs,7200,p,d", proxy.getClientId(ELoginPlatform.WX));
		// The user id is just the first three of those fields.
		assertEquals("WX,wxapp,o1", proxy.getUserId());

		proxy.getInfoManager(ELoginPlatform.QQOpen).openID = "q1";
		ProductManager.getInstance().dsn = "";
		// An empty dsn makes the client id INVALID_CLIENTID, while the user id is still built.
		assertEquals(ConstantValues.INVALID_CLIENTID, proxy.getClientId(ELoginPlatform.QQOpen));
		assertEquals("QQOPEN,qqapp,q1", proxy.getUserId());
	}

	@Test
	public void infoManagerCarriesPlatformAndReadableGuidOnly() {
		LoginProxy proxy = proxy(activity());
		storeGuid(GUID);
		LoginInfoManager qq = proxy.getInfoManager(ELoginPlatform.QQOpen);
		assertEquals("QQOPEN", qq.type);
		assertEquals("qqapp", qq.appId);
		assertEquals(GUID, qq.qbGuid);

		// The last character is not hex, so the stored GUID is rejected and qbGuid becomes empty.
		storeGuid("0123456789abcdef0123456789abcdeg");
		LoginInfoManager wx = proxy.getInfoManager(ELoginPlatform.WX);
		assertEquals("WX", wx.type);
		assertEquals("", wx.qbGuid);
	}

	@Test
	public void bindingAssistActivityFinishesAtOnce() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tvs://bind?openid=o1"));
		// BindingAssistActivity finishes during create, even with a bind link as its intent.
		assertTrue(Robolectric.buildActivity(BindingAssistActivity.class, intent).create().get().isFinishing());
	}
}
