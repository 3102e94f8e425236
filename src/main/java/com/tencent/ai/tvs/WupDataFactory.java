/*
 * Builds request packets for an identity service and decodes its replies into shared login state.
 * Each public create method asks a private builder to fill a request struct from the WeChat or QQ
 * open-login manager singletons. It then wraps that struct in a UniPacket with a servant name, a
 * function name and a request field name. Each dispatch method decodes the reply bytes through
 * decodePacket, reads the reply struct by field name and writes the results back into those
 * singletons or UserInfoManager. Later requests send what earlier dispatches stored, such as the
 * WeChat tokens from dispatchWXAuthResponse, so the order in which replies are handled decides
 * what each new request carries.
 */
package com.tencent.ai.tvs;

import SmartService.AIAcctInfo;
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
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qrom.component.wup.QRomWupDataBuilder;

/**
 * All members are static, and the class keeps no state of its own; everything it reads or writes
 * lives in the manager singletons.
 */
public class WupDataFactory {
	/**
	 * Both QBId calls send the same QBIdRequest and differ only in function name, so a change to
	 * createQBIdRequest affects both.
	 */
	public static UniPacket createGetQBIdUnipackage(ELoginPlatform type) {
		QBIdRequest infoReq = createQBIdRequest(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_GETQBID,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	public static UniPacket createRetrieveQBIdUnipackage(ELoginPlatform type) {
		QBIdRequest infoReq = createQBIdRequest(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_RETRIEVEQBID,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	/**
	 * Takes no platform because the combine check carries only the WeChat openID.
	 */
	public static UniPacket createCheckNeedCombineUnipackage() {
		WXCombineCheckRequest infoReq = createWXCombineCheckRequest();
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_CHECKNEEDCOMBINE,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	public static UniPacket createReportUnipackage(ELoginPlatform type) {
		ReportInformation infoReq = createReportInformation(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_REPORT,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	public static UniPacket createTokenVerifyUnipackage(ELoginPlatform type) {
		TokenVerifyRequest infoReq = createTokenVerifyRequest(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_TOKENVERIFY,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	/**
	 * The code is sent unchanged as sCode, with the WeChat app id; dispatchWXAuthResponse stores
	 * the tokens from the reply.
	 */
	public static UniPacket createWxAuthUnipackage(String code) {
		WXAuthRequest infoReq = createWXAuthRequest(code);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_WXAUTH,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	/**
	 * Sends the stored refresh token, which dispatchWXRefreshResponse then replaces with the one
	 * from the reply.
	 */
	public static UniPacket createWxRefreshUnipackage() {
		WXRefreshRequest infoReq = createWXRefreshRequest();
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_WXREFRESH,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	/**
	 * The captcha request and the bind request below both send UserInfoManager's phone number; the
	 * bind request also sends the captcha held by the platform manager.
	 */
	public static UniPacket createGetCaptchaUnipackage(ELoginPlatform type) {
		CaptchaReq infoReq = createCaptchaReq(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_GETCAPTCHA,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	public static UniPacket createBindPhoneNumberUnipackage(ELoginPlatform type) {
		BindPhoneNumberReq infoReq = createBindPhoneNumberReq(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.SERVANT_NAME,
				ConstantValues.FUNC_NAME_BINDPHONENUMBER,
				ConstantValues.REQ_TYPE,
				infoReq);
	}

	/**
	 * DobbyAcctMap names its request field ConstantValues.REQUEST_TYPE, not "stReq". The reply is read from
	 * "response" in dispatchReportQBGUIDRsp.
	 */
	public static UniPacket createReportQBGUIDReqUnipackage(ELoginPlatform type) {
		ReportQBGUIDReq infoReq = createReportQBGUIDReq(type);
		return QRomWupDataBuilder.createReqUnipackage(
				ConstantValues.ACCTMAP_SERVANT_NAME,
				ConstantValues.FUNC_NAME_REPORTQBGUID,
				ConstantValues.REQUEST_TYPE,
				infoReq);
	}

	/**
	 * The type must be WX or QQOpen; any other value leaves infoManager null, so the signature
	 * read throws NullPointerException.
	 */
	private static QBIdRequest createQBIdRequest(ELoginPlatform type) {
		QBIdRequest infoReq = new QBIdRequest();

		IDCenterIdStruct id = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
		IDCenterTokenStruct token = new IDCenterTokenStruct();
		LoginInfoManager infoManager = null;
		// WeChat uses id type 2 under token key 2, while QQ open uses id type 4 under token key 7;
		// the same 2 and 7 appear as iTokenType in createTokenVerifyRequest, so the two must stay
		// in step.
		if (ELoginPlatform.WX == type) {
			infoManager = WxInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 2;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(2, token);
		} else if (ELoginPlatform.QQOpen == type) {
			infoManager = QQOpenInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 4;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(7, token);
		}
		infoReq.stId = id;
		infoReq.mapTokens = mapTokens;
		infoReq.sSignature = infoManager.signature;
		// The push ids always come from the WeChat manager, even for a QQ open request.
		infoReq.strPushId = WxInfoManager.getInstance().pushId;
		infoReq.strPushIdExtra = WxInfoManager.getInstance().pushIdExtra;
		return infoReq;
	}

	private static WXCombineCheckRequest createWXCombineCheckRequest() {
		WXCombineCheckRequest infoReq = new WXCombineCheckRequest();
		infoReq.sOpenid = WxInfoManager.getInstance().openID;
		return infoReq;
	}

	/**
	 * Uses the same id and token layout as createQBIdRequest but never touches infoManager
	 * afterwards, so an unknown type yields an empty token map and a default id instead of an
	 * exception.
	 */
	private static ReportInformation createReportInformation(ELoginPlatform type) {
		ReportInformation req = new ReportInformation();

		IDCenterIdStruct id = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
		IDCenterTokenStruct token = new IDCenterTokenStruct();
		LoginInfoManager infoManager = null;
		if (ELoginPlatform.WX == type) {
			infoManager = WxInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 2;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(2, token);
		} else if (ELoginPlatform.QQOpen == type) {
			infoManager = QQOpenInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 4;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(7, token);
		}
		req.stId = id;
		req.mapTokens = mapTokens;
		return req;
	}

	/**
	 * Any type other than WX or QQOpen leaves infoManager null and fails on the appId read.
	 */
	private static TokenVerifyRequest createTokenVerifyRequest(ELoginPlatform type) {
		TokenVerifyRequest req = new TokenVerifyRequest();
		LoginInfoManager infoManager = null;
		if (ELoginPlatform.WX == type) {
			infoManager = WxInfoManager.getInstance();
			req.iTokenType = 2;
		} else if (ELoginPlatform.QQOpen == type) {
			infoManager = QQOpenInfoManager.getInstance();
			req.iTokenType = 7;
		}
		req.sAppID = infoManager.appId;
		req.sId = infoManager.openID;
		req.sToken = infoManager.accessToken;
		return req;
	}

	private static WXAuthRequest createWXAuthRequest(String code) {
		WXAuthRequest req = new WXAuthRequest();
		req.sAppID = WxInfoManager.getInstance().appId;
		req.sCode = code;
		return req;
	}

	private static WXRefreshRequest createWXRefreshRequest() {
		WXRefreshRequest req = new WXRefreshRequest();
		req.sAppID = WxInfoManager.getInstance().appId;
		req.sRefreshToken = WxInfoManager.getInstance().refreshToken;
		return req;
	}

	private static CaptchaReq createCaptchaReq(ELoginPlatform type) {
		CaptchaReq req = new CaptchaReq();

		IDCenterIdStruct id = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
		IDCenterTokenStruct token = new IDCenterTokenStruct();
		LoginInfoManager infoManager = null;
		if (ELoginPlatform.WX == type) {
			infoManager = WxInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 2;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(2, token);
		} else if (ELoginPlatform.QQOpen == type) {
			infoManager = QQOpenInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 4;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(7, token);
		}
		req.stId = id;
		req.mapTokens = mapTokens;
		// UserInfoManager's phone number is overwritten by every QBId reply handled in
		// dispatchQBIdResponse, so the number sent is the one from the last such reply, unless
		// something set it later.
		req.sPhoneNumber = UserInfoManager.getInstance().phoneNumber;
		return req;
	}

	private static BindPhoneNumberReq createBindPhoneNumberReq(ELoginPlatform type) {
		BindPhoneNumberReq req = new BindPhoneNumberReq();

		IDCenterIdStruct id = new IDCenterIdStruct();
		Map<Integer, IDCenterTokenStruct> mapTokens = new HashMap<Integer, IDCenterTokenStruct>();
		IDCenterTokenStruct token = new IDCenterTokenStruct();
		LoginInfoManager infoManager = null;
		if (ELoginPlatform.WX == type) {
			infoManager = WxInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 2;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(2, token);
		} else if (ELoginPlatform.QQOpen == type) {
			infoManager = QQOpenInfoManager.getInstance();
			id.sId = infoManager.openID;
			id.eType = 4;
			token.sToken = infoManager.accessToken;
			token.sAppID = infoManager.appId;
			token.sOpenID = infoManager.openID;
			mapTokens.put(7, token);
		}
		req.stId = id;
		req.mapTokens = mapTokens;
		// The captcha is read from the platform manager, not from UserInfoManager; an unknown type
		// fails here with NullPointerException.
		req.sCaptcha = infoManager.captcha;
		req.sPhoneNumber = UserInfoManager.getInstance().phoneNumber;
		return req;
	}

	/**
	 * Account types 3 for WeChat and 2 for QQ open follow a separate numbering from the IDCenter
	 * id types above; any other type fails at the appId read.
	 */
	private static ReportQBGUIDReq createReportQBGUIDReq(ELoginPlatform type) {
		ReportQBGUIDReq req = new ReportQBGUIDReq();
		AIAcctInfo acctInfo = new AIAcctInfo();
		LoginInfoManager infoManager = null;
		if (type == ELoginPlatform.WX) {
			infoManager = WxInfoManager.getInstance();
			acctInfo.eAcctType = 3;
		} else if (type == ELoginPlatform.QQOpen) {
			infoManager = QQOpenInfoManager.getInstance();
			acctInfo.eAcctType = 2;
		}
		acctInfo.strAcctAppId = infoManager.appId;
		acctInfo.strAcctId = infoManager.openID;
		req.acctInfo = acctInfo;
		req.qbGUID = infoManager.qbGuid;
		return req;
	}

	/**
	 * type 0 stores the id and code on the WeChat manager and type 1 on the QQ manager; any other
	 * value updates only UserInfoManager.
	 */
	public static void dispatchQBIdResponse(byte[] data, int type) {
		QBIdResponse infoResp = null;
		try {
			// If decodePacket returns null, this get throws NullPointerException, and the outer
			// catch prints it; every dispatch method shares this path.
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);
			IDCenterResponseHeader header = infoResp.stRspHeader;
			IDCenterQBIdStruct idStruct = infoResp.stQBId;
			int iIdState = infoResp.iIdState;
			String strPhoneNumber = infoResp.sPhoneNumber;

			try{
			String userInfo = idStruct.sIdInfo;
			// The keys are read in order: headimgurl, nickname, sex, then unionid. A missing or
			// mistyped key throws JSONException, which keeps the fields already written and skips
			// the rest. A null idStruct throws NullPointerException instead, which goes to the
			// outer catch and skips every write below.
			if(userInfo!=null && !userInfo.equals("")){
				JSONObject jsonObject= new JSONObject(userInfo);
				if(jsonObject!=null && !jsonObject.equals("")){
				UserInfoManager.getInstance().headImgUrl = jsonObject.getString("headimgurl");
				UserInfoManager.getInstance().nickName = jsonObject.getString("nickname");

				int  sex = jsonObject.getInt("sex");
				UserInfoManager.getInstance().sex = sex;
				UserInfoManager.getInstance().unionId = jsonObject.getString("unionid");
				}
			}
			}catch(JSONException e){
				e.printStackTrace();
			}

			// Runs whether or not the JSON block succeeded, so idType and phoneNumber are set even
			// when sIdInfo is empty or bad.
			UserInfoManager.getInstance().idType = type;
			UserInfoManager.getInstance().phoneNumber = strPhoneNumber;

			// The tvsID and code are written last, so a reply with a null header still leaves the
			// user fields and phone number stored.
			if (type == 0) { // wx
				WxInfoManager.getInstance().tvsID = idStruct.sQBId;
				WxInfoManager.getInstance().idCenterCode = header.iCode;
			} else if (type == 1) { // qq
				QQOpenInfoManager.getInstance().tvsID = idStruct.sQBId;
				QQOpenInfoManager.getInstance().idCenterCode = header.iCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchWXCombineCheckResponse(byte[] data) {
		WXCombineCheckResponse infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);
			int iState = infoResp.iState;
			String sQQ = infoResp.sQQ;
			IDCenterResponseHeader stRspHeader = infoResp.stRspHeader;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchTokenVerifyResponse(byte[] data, int type) {
		TokenVerifyResponse infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);
			int iTokenOk = infoResp.iTokenOk;
			IDCenterResponseHeader header = infoResp.stRspHeader;
			int iTokenCode = header.retCode;
			String sErrMessage = header.sErrMessage;

			// The WeChat branch stores only the IDCenter code; the QQ branch also stores iTokenOk.
			if (type == 0) {
				WxInfoManager.getInstance().idCenterCode = header.iCode;
			} else if (type == 1) {
				QQOpenInfoManager.getInstance().idCenterCode = header.iCode;
				QQOpenInfoManager.getInstance().tokenOk = infoResp.iTokenOk;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchWXAuthResponse(byte[] data) {
		WXAuthResponse infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);
			// The four token fields are written before the header is read, so a reply with a null
			// header keeps the new tokens but leaves idCenterCode at its old value.
			WxInfoManager.getInstance().accessToken = infoResp.sAccessToken;
			WxInfoManager.getInstance().openID = infoResp.sOpenID;
			WxInfoManager.getInstance().refreshToken = infoResp.sRefreshToken;
			WxInfoManager.getInstance().expireTime = infoResp.iExpire;
			IDCenterResponseHeader header = infoResp.stRspHeader;
			WxInfoManager.getInstance().idCenterCode = header.iCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchWXRefreshResponse(byte[] data) {
		WXRefreshResponse infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);
			// Makes the same writes as dispatchWXAuthResponse, so a refresh reply replaces the
			// access token, openID, refresh token and expiry together.
			WxInfoManager.getInstance().accessToken = infoResp.sAccessToken;
			WxInfoManager.getInstance().openID = infoResp.sOpenID;
			WxInfoManager.getInstance().refreshToken = infoResp.sRefreshToken;
			WxInfoManager.getInstance().expireTime = infoResp.iExpire;
			IDCenterResponseHeader header = infoResp.stRspHeader;
			WxInfoManager.getInstance().idCenterCode = header.iCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchCaptchaRsp(byte[] data) {
		CaptchaRsp infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);

			IDCenterResponseHeader stRspHeader = infoResp.stRspHeader;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dispatchBindPhoneNumberRsp(byte[] data) {
		BindPhoneNumberRsp infoResp = null;
		try {
			infoResp = decodePacket(data)
					.get(ConstantValues.RESP_TYPE);

			IDCenterResponseHeader stRspHeader = infoResp.stRspHeader;
			int iBindOK = infoResp.iBindOK;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the reply's retCode.
	 */
	public static int dispatchReportQBGUIDRsp(byte[] data) {
		ReportQBGUIDResp infoResp = null;
		try {
			// Reads RESPONSE_TYPE, not RESP_TYPE, to match the DobbyAcctMap reply.
			infoResp = decodePacket(data)
					.get(ConstantValues.RESPONSE_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 when the reply can't be decoded or lacks the response field.
		return null == infoResp ? -1 : infoResp.retCode;
	}

	/**
	 * Returns null on a decode failure instead of throwing; each caller then fails on its get
	 * call, and its own catch absorbs that.
	 */
	private static UniPacket decodePacket(byte[] data) {
		UniPacket response = new UniPacket();
		// The encoding is set before decode so that decode uses it for string fields.
		response.setEncodeName(ConstantValues.ENCODING);
		try {
			response.decode(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}
}
