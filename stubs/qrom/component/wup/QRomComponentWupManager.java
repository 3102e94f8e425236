/*
 * Stand-in for the qrom WUP component. Each request packet is encoded and POSTed over HTTP, on a
 * background thread, to the server of the environment RunEnv holds; the reply bytes go to
 * onReceiveAllData, a failure to onReceiveError. It also does the log component's part: startup
 * loads qrom.component.config.QRomLogConfig by name, and each request and reply is logged under
 * that package name unless its log mode is 0.
 */
package qrom.component.wup;

import android.content.Context;
import android.util.Log;

import com.qq.jce.wup.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import qrom.component.log.QRomLogBaseConfig;
import qrom.component.wup.base.RunEnv;

public abstract class QRomComponentWupManager {
	private final AtomicInteger lastRequestId = new AtomicInteger();
	private String packageName;
	private QRomLogBaseConfig logConfig;

	public void startup(Context context) {
		packageName = context.getPackageName();
		try {
			logConfig = (QRomLogBaseConfig) Class.forName("qrom.component.config.QRomLogConfig")
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			logConfig = null;
		}
	}

	/** Sends the packet once and returns the request id that the reply callbacks carry. */
	public int requestWupNoRetry(final int customId, final int cmdId, UniPacket packet,
			final long timeoutMs) {
		final int requestId = lastRequestId.incrementAndGet();
		final byte[] body = packet.encode();
		final String server = RunEnv.get().getEnvType().getServerUrl();
		log("request " + cmdId + " " + packet.getServantName() + "." + packet.getFuncName()
				+ " to " + server);
		new Thread(new Runnable() {
			public void run() {
				byte[] reply;
				try {
					reply = post(server, body, (int) timeoutMs);
				} catch (Exception e) {
					log("error " + cmdId + ": " + e);
					onReceiveError(customId, requestId, cmdId, new QRomWupReqExtraData(),
							new QRomWupRspExtraData(), packageName, -1, e.toString());
					return;
				}
				log("reply " + cmdId + ": " + reply.length + " bytes");
				onReceiveAllData(customId, requestId, cmdId, new QRomWupReqExtraData(),
						new QRomWupRspExtraData(), packageName, reply);
			}
		}, "wup-" + requestId).start();
		return requestId;
	}

	private static byte[] post(String server, byte[] body, int timeoutMs) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
		try {
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					reply.write(buffer, 0, n);
				}
			}
			return reply.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private void log(String message) {
		if (logConfig != null && logConfig.getLogMode() != 0) {
			Log.d(logConfig.getPackageName(), message);
		}
	}

	public abstract void onReceiveAllData(int customId, int wupUsrReqId, int reqCmdId,
			QRomWupReqExtraData wupReqExtraData, QRomWupRspExtraData wupRspExtraData,
			String packageName, byte[] data);

	public abstract void onReceiveError(int customId, int wupUsrReqId, int reqCmdId,
			QRomWupReqExtraData wupReqExtraData, QRomWupRspExtraData wupRspExtraData,
			String packageName, int errorCode, String errorReason);

	public abstract void onGuidChanged(byte[] vNewGuid);
}
