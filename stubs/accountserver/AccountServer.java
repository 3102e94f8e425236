/*
 * Plain stand-in for the account server, a sign-in service: servants DobbyIDCenter and
 * DobbyAcctMap over HTTP on this machine, one request packet per POST. It answers every function
 * the library calls, in the field the library reads ("stRsp", or "response" for DobbyAcctMap),
 * with code 200 on good input and another code on bad input. Tokens it issues or is shown are
 * kept in memory; ids and tokens are derived from the request (the WeChat code names the user).
 * Captchas are "sent" by printing them. Start by hand: java -cp target/classes
 * accountserver.AccountServer PORT
 */
package accountserver;

import SmartService.BindPhoneNumberReq;
import SmartService.BindPhoneNumberRsp;
import SmartService.CaptchaReq;
import SmartService.CaptchaRsp;
import SmartService.IDCenterIdStruct;
import SmartService.IDCenterQBIdStruct;
import SmartService.IDCenterResponseHeader;
import SmartService.IDCenterTokenStruct;
import SmartService.QBIdRequest;
import SmartService.QBIdResponse;
import SmartService.ReportInformation;
import SmartService.ReportQBGUIDReq;
import SmartService.ReportQBGUIDResp;
import SmartService.TokenVerifyRequest;
import SmartService.TokenVerifyResponse;
import SmartService.WXAuthRequest;
import SmartService.WXAuthResponse;
import SmartService.WXCombineCheckRequest;
import SmartService.WXCombineCheckResponse;
import SmartService.WXRefreshRequest;
import SmartService.WXRefreshResponse;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountServer implements HttpHandler {
	private static final int OK = 200, BAD_REQUEST = 400, UNAUTHORIZED = 401, NOT_FOUND = 404;

	/** Each handled call as "function:code", in order. */
	public final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final AtomicInteger serial = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> wxCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private final Map<String, String> phones = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		AccountServer server = new AccountServer(Integer.parseInt(args[0]));
		System.out.println("account server on http://localhost:" + server.getPort() + "/");
	}

	/** Serves on the loopback address; port 0 takes a free one. */
	public AccountServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last captcha sent to the phone number, as its owner would read it. */
	public String captchaSentTo(String phoneNumber) {
		return captchas.get(phoneNumber);
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			UniPacket request = new UniPacket();
			request.decode(exchange.getRequestBody().readAllBytes());
			reply = answer(request).encode();
		} catch (Exception e) {
			exchange.sendResponseHeaders(BAD_REQUEST, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(OK, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private UniPacket answer(UniPacket request) {
		String function = request.getFuncName();
		UniPacket reply = new UniPacket();
		reply.setServantName(request.getServantName());
		reply.setFuncName(function);
		int code;
		switch (function) {
		case "wxAuth": {
			WXAuthRequest req = request.get("stReq");
			WXAuthResponse rsp = new WXAuthResponse();
			code = isEmpty(req.sCode) ? BAD_REQUEST : OK;
			if (code == OK) {
				rsp.sOpenID = "wx-" + req.sCode;
				wxCodes.put(rsp.sOpenID, req.sCode);
				String[] tokens = issueWxTokens(rsp.sOpenID);
				rsp.sAccessToken = tokens[0];
				rsp.sRefreshToken = tokens[1];
				rsp.iExpire = 7200;
			}
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "wxRefresh": {
			WXRefreshRequest req = request.get("stReq");
			WXRefreshResponse rsp = new WXRefreshResponse();
			String openId = req.sRefreshToken == null ? null : refreshTokens.remove(req.sRefreshToken);
			code = openId == null ? UNAUTHORIZED : OK;
			if (code == OK) {
				String[] tokens = issueWxTokens(openId);
				rsp.sOpenID = openId;
				rsp.sAccessToken = tokens[0];
				rsp.sRefreshToken = tokens[1];
				rsp.iExpire = 7200;
			}
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "getQBId":
		case "retrieveQBId": {
			QBIdRequest req = request.get("stReq");
			QBIdResponse rsp = new QBIdResponse();
			rsp.stQBId = new IDCenterQBIdStruct();
			String openId = account(req.stId, req.mapTokens, "getQBId".equals(function));
			code = openId == null ? UNAUTHORIZED : OK;
			if (code == OK) {
				rsp.stQBId.sQBId = "tvs-" + openId;
				rsp.stQBId.sIdInfo = wxProfile(openId);
				rsp.sPhoneNumber = phones.getOrDefault(openId, "");
			}
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "checkNeedCombine": {
			WXCombineCheckRequest req = request.get("stReq");
			WXCombineCheckResponse rsp = new WXCombineCheckResponse();
			code = wxCodes.containsKey(String.valueOf(req.sOpenid)) ? OK : NOT_FOUND;
			rsp.sQQ = "";
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "report": {
			ReportInformation req = request.get("stReq");
			code = account(req.stId, req.mapTokens, false) == null ? UNAUTHORIZED : OK;
			reply.put("stRsp", header(code));
			break;
		}
		case "tokenVerify": {
			TokenVerifyRequest req = request.get("stReq");
			TokenVerifyResponse rsp = new TokenVerifyResponse();
			boolean known = req.sId != null && req.sId.equals(accessTokens.get(String.valueOf(req.sToken)));
			code = known ? OK : UNAUTHORIZED;
			rsp.iTokenOk = known ? 1 : 0;
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "getCaptcha": {
			CaptchaReq req = request.get("stReq");
			CaptchaRsp rsp = new CaptchaRsp();
			boolean phone = req.sPhoneNumber != null && req.sPhoneNumber.matches("\\+?[0-9]{5,15}");
			code = !phone ? BAD_REQUEST : account(req.stId, req.mapTokens, false) == null ? UNAUTHORIZED : OK;
			if (code == OK) {
				String captcha = String.format("%06d", random.nextInt(1000000));
				captchas.put(req.sPhoneNumber, captcha);
				System.out.println("captcha for " + req.sPhoneNumber + ": " + captcha);
			}
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "bindPhoneNumber": {
			BindPhoneNumberReq req = request.get("stReq");
			BindPhoneNumberRsp rsp = new BindPhoneNumberRsp();
			String openId = account(req.stId, req.mapTokens, false);
			String captcha = req.sPhoneNumber == null ? null : captchas.get(req.sPhoneNumber);
			code = openId == null ? UNAUTHORIZED : captcha == null || !captcha.equals(req.sCaptcha) ? BAD_REQUEST : OK;
			if (code == OK) {
				captchas.remove(req.sPhoneNumber);
				phones.put(openId, req.sPhoneNumber);
				rsp.iBindOK = 1;
			}
			rsp.stRspHeader = header(code);
			reply.put("stRsp", rsp);
			break;
		}
		case "reportQBGUID": {
			ReportQBGUIDReq req = request.get("request");
			ReportQBGUIDResp rsp = new ReportQBGUIDResp();
			boolean known = req.acctInfo != null && accessTokens.containsValue(String.valueOf(req.acctInfo.strAcctId));
			code = !known ? NOT_FOUND : req.qbGUID == null || !req.qbGUID.matches("[0-9a-fA-F]{32}") ? BAD_REQUEST : OK;
			rsp.retCode = code;
			reply.put("response", rsp);
			break;
		}
		default:
			code = NOT_FOUND;
		}
		handled.add(function + ":" + code);
		return reply;
	}

	private String[] issueWxTokens(String openId) {
		int n = serial.incrementAndGet();
		String accessToken = "at-" + openId + "-" + n;
		String refreshToken = "rt-" + openId + "-" + n;
		accessTokens.put(accessToken, openId);
		refreshTokens.put(refreshToken, openId);
		return new String[] {accessToken, refreshToken};
	}

	/**
	 * The openid whose token the request carries (key 2 for WeChat, 7 for QQ), or null. A QQ
	 * token comes from QQ, not from here: getQBId takes note of it.
	 */
	private String account(IDCenterIdStruct id, Map<Integer, IDCenterTokenStruct> tokens, boolean noteQQ) {
		IDCenterTokenStruct token = id == null || tokens == null ? null : tokens.get(id.eType == 4 ? 7 : 2);
		if (token == null || isEmpty(token.sToken) || isEmpty(id.sId)) {
			return null;
		}
		if (noteQQ && id.eType == 4) {
			accessTokens.putIfAbsent(token.sToken, id.sId);
		}
		return id.sId.equals(accessTokens.get(token.sToken)) ? id.sId : null;
	}

	/** The WeChat profile as JSON, named by the code the user signed in with; "" for QQ. */
	private String wxProfile(String openId) {
		String name = wxCodes.get(openId);
		if (name == null) {
			return "";
		}
		name = name.replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"headimgurl\":\"img-" + name + "\",\"nickname\":\"" + name + "\",\"sex\":"
				+ (name.length() % 2 + 1) + ",\"unionid\":\"union-" + name + "\"}";
	}

	private static IDCenterResponseHeader header(int code) {
		IDCenterResponseHeader header = new IDCenterResponseHeader();
		header.iCode = code;
		header.retCode = code;
		header.sErrMessage = code == OK ? "" : "error " + code;
		return header;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
