/*
 * Shared Robolectric fixture that builds a LoginProxy with fixed app ids, an activity and a
 * recording listener. It can also start a local AccountServer and publish that server's URL
 * through a system property. await idles the main looper and polls a condition, so posted
 * callbacks run. After each test the servers stop and six singletons' mInstance fields are nulled
 * by reflection, so no state leaks into the next test.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import accountserver.AccountServer;

import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part: the host-made LoginApplication, an activity, a listener that records each
 * callback as "ok:TYPE" or "err:TYPE", and the account server stand-in where a test starts one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
	/**
	 * The 32 hex digits match the pattern AccountServer's reportQBGUID requires for code 200.
	 */
	static final String GUID = "0123456789abcdef0123456789ABCDEF";

	/**
	 * Callbacks are kept in arrival order; tests compare this list to exact lists, so an extra or
	 * reordered callback fails them.
	 */
	final List<String> events = new ArrayList<String>();
	final AuthorizeListener listener = new AuthorizeListener() {
		public void onSuccess(int eventType) {
			events.add("ok:" + eventType);
		}

		public void onError(int eventType) {
			events.add("err:" + eventType);
		}
	};
	final List<AccountServer> servers = new ArrayList<AccountServer>();
	AccountServer server;
	Activity activity;
	LoginProxy proxy;

	Context app() {
		return RuntimeEnvironment.getApplication();
	}

	void storeGuid(String guid) {
		// commit rather than apply, so the GUID is written synchronously before the next line
		// runs.
		app().getSharedPreferences("qb_guid", Context.MODE_PRIVATE).edit().putString("guid", guid).commit();
	}

	/** The proxy as an app sets it up: own activity and listener set. */
	LoginProxy proxy(Activity activity) {
		LoginProxy proxy = LoginProxy.getInstance("wxapp", "qqapp");
		proxy.setOwnActivity(activity);
		proxy.setAuthorizeListener(listener);
		return proxy;
	}

	Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts an account server and points the environment's setting at it. */
	AccountServer server(String env) throws Exception {
		AccountServer server = new AccountServer(0);
		servers.add(server);
		System.setProperty("qrom.wup.server." + env, "http://localhost:" + server.getPort() + "/");
		return server;
	}

	/** The account server on the TEST environment, a readable GUID and the platform's info manager. */
	void startWithServer(ELoginPlatform platform) throws Exception {
		server = server("Gamma");
		storeGuid(GUID);
		activity = activity();
		proxy = proxy(activity);
		proxy.getInfoManager(platform);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the tasks queued on the main looper, so callbacks posted there reach the
			// listener before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that is already true
			// passes even past the deadline; the failure message lists the callbacks seen so far.
			assertTrue("timed out; callbacks: " + events, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	void awaitEvent(String event) throws Exception {
		await(() -> events.contains(event));
	}

	void awaitHandled(AccountServer server, String call) throws Exception {
		await(() -> server.handled.contains(call));
	}

	@After
	public void resetSingletons() throws Exception {
		for (AccountServer server : servers) {
			server.stop();
		}
		for (Class<?> type : new Class<?>[] {LoginProxy.class, LoginWupManager.class, ProductManager.class,
				WxInfoManager.class, QQOpenInfoManager.class, UserInfoManager.class}) {
			// Every listed class must hold its singleton in a static field named mInstance;
			// otherwise getDeclaredField throws NoSuchFieldException and the test errors.
			java.lang.reflect.Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
