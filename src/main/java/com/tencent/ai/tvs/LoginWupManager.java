/*
 * Sends login-related WUP requests and turns their replies into listener events on the UI thread.
 * Each request method builds a packet with WupDataFactory and sends it tagged with a command id
 * and a custom id. The reply callbacks switch on the command id and let WupDataFactory decode the
 * reply into the shared info singletons. They then read idCenterCode and tokenOk from those
 * singletons to choose onSuccess or onError. A successful WX auth or refresh chains a GetQBId
 * request, and a successful GetQBId reports the QB GUID. Tokens are kept in one SharedPreferences
 * file, and saving one platform's tokens clears the other's.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.qq.jce.wup.UniPacket;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;

import qrom.component.wup.QRomComponentWupManager;
import qrom.component.wup.QRomWupReqExtraData;
import qrom.component.wup.QRomWupRspExtraData;

/**
 * Receives the reply and error callbacks for every request sent through requestWupNoRetry on the
 * singleton instance.
 */
public class LoginWupManager extends QRomComponentWupManager{

	/**
	 * The application context is read once, when the instance is built, so token writes inside UI
	 * runnables do not depend on the activity.
	 */
	private final Context mContext = LoginApplication.getInstance().getApplicationContext();
	
	/**
	 * Created lazily by getInstance. Every request method sends through getInstance(), so this one
	 * instance gets all the replies.
	 */
	private static LoginWupManager mInstance = null;
	/**
	 * Every listener event is posted with runOnUiThread on this activity. It and the listener must
	 * be set before any reply or error arrives.
	 */
	private Activity inActivity;

	public static LoginWupManager getInstance() {
		if (null == mInstance) {
			mInstance = new LoginWupManager();
		}
		return mInstance;
	}
	
	public void setOwnActivity(Activity con) {
		inActivity = con;
	}
	
	private LoginWupManager() {
	}
	
	/**
	 * Falls back to fetching the application context again when the field is null, then hands it
	 * to the superclass startup(Context).
	 */
	public void startup() { 
		Context context = null;
		if (null == mContext) {
			context = LoginApplication.getInstance().getApplicationContext();
		}
	    else {
	    	context = mContext;
	    }
		startup(context);
	}

   /**
    * A single listener that gets the AuthorizeListener event constants. Each setAuthorizeListener
    * call replaces the previous one.
    */
   private AuthorizeListener mAuthorizeListener;
	
	public void setAuthorizeListener(AuthorizeListener lis) {
	    mAuthorizeListener = lis;
	}
	@Override
	public void onReceiveAllData(int customId, int wupUsrReqId,
			int reqCmdId, QRomWupReqExtraData wupReqExtraData,
			QRomWupRspExtraData wupRspExtraData, String packageName, byte[] data) {
		
		
		switch (reqCmdId) {
		case ConstantValues.OPER_TYPE_GETQBID:
			// The dispatch call must come first because it fills the info singleton whose
			// idCenterCode is checked below.
			WupDataFactory.dispatchQBIdResponse(data,customId);
			
			// customId is the platform ordinal given by requestGetQBId: 0 is read as WX and 1 as
			// QQOpen. Any other value is decoded but reports no event.
			if (0 == customId) {
				LoginInfoManager info = WxInfoManager.getInstance();
				if (200 == info.idCenterCode) {
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							// A WX id success reports both WX_TVSIDRECV_TYPE and USERINFORECV_TYPE,
							// and a failure reports both as errors.
							mAuthorizeListener.onSuccess(AuthorizeListener.WX_TVSIDRECV_TYPE);
							mAuthorizeListener.onSuccess(AuthorizeListener.USERINFORECV_TYPE);
							if (UserInfoManager.getInstance().phoneNumber!=null&&UserInfoManager.getInstance().phoneNumber.equals("")) {
								// 手机号绑定
							}
						}
					});
					// Sent from the callback thread right after posting the runnable, without
					// waiting for the UI events to run.
					reportQBGUID(ELoginPlatform.WX);
					
				}
				else {
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							mAuthorizeListener.onError(AuthorizeListener.WX_TVSIDRECV_TYPE);
							mAuthorizeListener.onError(AuthorizeListener.USERINFORECV_TYPE);
						}
					});
				}
			}
			else if (1 == customId) {
				LoginInfoManager info = QQOpenInfoManager.getInstance();
				if (200 == info.idCenterCode) {
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							mAuthorizeListener.onSuccess(AuthorizeListener.QQOPEN_TVSIDRECV_TYPE);
							// Saving the QQOpen tokens here also clears any stored WX tokens.
							writeQQOpenTokenInfo(mContext);
							if (UserInfoManager.getInstance().phoneNumber!=null&&UserInfoManager.getInstance().phoneNumber.equals("")) {
								// 手机号绑定
							}
						}
					});
					reportQBGUID(ELoginPlatform.QQOpen);
				}
				else {
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							mAuthorizeListener.onError(AuthorizeListener.QQOPEN_TVSIDRECV_TYPE);
						}
					});
				}
			}
			break;
		// A retrieve reply is only decoded and raises no listener event.
		case ConstantValues.OPER_TYPE_RETRIEVEQBID:
			WupDataFactory.dispatchQBIdResponse(data,customId);
			break;
		case ConstantValues.OPER_TYPE_CHECKNEEDCOMBINE:
			WupDataFactory.dispatchWXCombineCheckResponse(data);
			break;
		case ConstantValues.OPER_TYPE_TOKENVERIFY:
			WupDataFactory.dispatchTokenVerifyResponse(data,customId);
			// The info singleton is chosen by customId, in the same way as for GetQBId.
			LoginInfoManager info = null;
			if (0 == customId) {
				info = WxInfoManager.getInstance();
			}
			else if (1 == customId) {
				info = QQOpenInfoManager.getInstance();
			}
			
			// tokenOk is checked only when idCenterCode is 200. For example, 200 with tokenOk 0
			// gives onError(TOKENVERIFY_TYPE), and 200 with tokenOk 1 gives onSuccess. A tokenOk
			// value other than 0 or 1 reports nothing.
			if (200 ==info.idCenterCode) {
				if (0 == info.tokenOk) {
					// token expired
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							mAuthorizeListener.onError(AuthorizeListener.TOKENVERIFY_TYPE);
						}
					});
				}
				else if (1 == info.tokenOk) {
					// token still valid
					inActivity.runOnUiThread(new Runnable() {
						public void run() {
							mAuthorizeListener.onSuccess(AuthorizeListener.TOKENVERIFY_TYPE);
						}
					});
				}
			}
			else {
				inActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAuthorizeListener.onError(AuthorizeListener.TOKENVERIFY_TYPE);
					}
				});
			}
			
			break;
		case ConstantValues.OPER_TYPE_WXAUTH:
			WupDataFactory.dispatchWXAuthResponse(data);
			if (200 == WxInfoManager.getInstance().idCenterCode) {
				// On success the GetQBId request is chained. Its reply later reports
				// WX_TVSIDRECV_TYPE and USERINFORECV_TYPE, so one login produces AUTH_TYPE plus
				// those two events.
				requestGetQBId(ELoginPlatform.WX);
				inActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAuthorizeListener.onSuccess(AuthorizeListener.AUTH_TYPE);
						// Runs on the UI thread. It saves the tokens the dispatch just decoded and
						// clears the stored QQOpen tokens.
						writeWxTokenInfo(mContext);
					}
				});
			}
			else {
				inActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAuthorizeListener.onError(AuthorizeListener.AUTH_TYPE);
					}
				});
			}
			
			break;
		case ConstantValues.OPER_TYPE_WXREFRESH:
			WupDataFactory.dispatchWXRefreshResponse(data);
			if (200 == WxInfoManager.getInstance().idCenterCode) {
				requestGetQBId(ELoginPlatform.WX);
				inActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAuthorizeListener.onSuccess(AuthorizeListener.REFRESH_TYPE);
						writeWxTokenInfo(mContext);
					}
				});
			}
			else {
				inActivity.runOnUiThread(new Runnable() {
					public void run() {
						mAuthorizeListener.onError(AuthorizeListener.REFRESH_TYPE);
						// A failed refresh still writes whatever WxInfoManager holds after the
						// dispatch, and it also clears the QQOpen tokens.
						writeWxTokenInfo(mContext);
					}
				});
			}
			
			break;
			
		// These three replies are only decoded and raise no listener event.
		case ConstantValues.OPER_TYPE_GETCAPTCHA:
			WupDataFactory.dispatchCaptchaRsp(data);
			break;
		case ConstantValues.OPER_TYPE_BINDPHONENUMBER:
			WupDataFactory.dispatchBindPhoneNumberRsp(data);
			break;
		case ConstantValues.OPER_TYPE_REPORTQBGUID:
			WupDataFactory.dispatchReportQBGUIDRsp(data);
			break;
		default:
			break;
		}
	}

	/**
	 * A request that fails or times out reports onError for each event its reply would have
	 * reported; commands whose replies report no event report nothing here either.
	 */
	@Override
	public void onReceiveError(int customId, int wupUsrReqId,
			int reqCmdId, QRomWupReqExtraData wupReqExtraData,
			QRomWupRspExtraData wupRspExtraData, String packageName,
			int errorCode, String errorReason) {
		switch (reqCmdId) {
		// Mirrors the success path: a WX GetQBId failure reports two error events, and a QQOpen
		// failure reports one.
		case ConstantValues.OPER_TYPE_GETQBID:
			if (0 == customId) {
				postError(AuthorizeListener.WX_TVSIDRECV_TYPE, AuthorizeListener.USERINFORECV_TYPE);
			}
			else if (1 == customId) {
				postError(AuthorizeListener.QQOPEN_TVSIDRECV_TYPE);
			}
			break;
		case ConstantValues.OPER_TYPE_TOKENVERIFY:
			postError(AuthorizeListener.TOKENVERIFY_TYPE);
			break;
		case ConstantValues.OPER_TYPE_WXAUTH:
			postError(AuthorizeListener.AUTH_TYPE);
			break;
		case ConstantValues.OPER_TYPE_WXREFRESH:
			postError(AuthorizeListener.REFRESH_TYPE);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts one runnable that calls onError for each given type in argument order, so the WX pair
	 * arrives back to back on the UI thread.
	 */
	private void postError(final int... eventTypes) {
		inActivity.runOnUiThread(new Runnable() {
			public void run() {
				for (int eventType : eventTypes) {
					mAuthorizeListener.onError(eventType);
				}
			}
		});
	}
	
	/**
	 * GUID changes are ignored.
	 */
	@Override
	public void onGuidChanged(byte[] vNewGuid) {
		
	}
	

	
	/**
	 * Every request is sent with no retry and the WUP_TIME_OUT timeout, tagged with the command
	 * id that onReceiveAllData switches on.
	 */
	public void requestGetQBId(ELoginPlatform platform) {
		UniPacket packet = WupDataFactory.createGetQBIdUnipackage(platform);
		// customId is platform.ordinal(). onReceiveAllData reads it back as 0 for WX and 1 for
		// QQOpen.
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_GETQBID, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void  requestRetrieveQBId(ELoginPlatform platform) {
		UniPacket packet = WupDataFactory.createRetrieveQBIdUnipackage(platform);
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_RETRIEVEQBID, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestCheckNeedCombine() {
		UniPacket packet = WupDataFactory.createCheckNeedCombineUnipackage();
		// Requests that take no platform always use custom id 0.
		getInstance().requestWupNoRetry(0, ConstantValues.OPER_TYPE_CHECKNEEDCOMBINE, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestReport(ELoginPlatform platform) {
		UniPacket packet = WupDataFactory.createReportUnipackage(platform);
		// OPER_TYPE_REPORT has no case in onReceiveAllData or onReceiveError, so its reply or
		// error falls to the default branch and is ignored.
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_REPORT, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestTokenVerify(ELoginPlatform platform) {
		UniPacket packet = WupDataFactory.createTokenVerifyUnipackage(platform);
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_TOKENVERIFY, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestWxAuth(String code) {
		UniPacket packet = WupDataFactory.createWxAuthUnipackage(code);
		// The code string is passed straight into the packet. It uses custom id 0, which is the
		// same id the WX reply path uses.
		getInstance().requestWupNoRetry(0, ConstantValues.OPER_TYPE_WXAUTH, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestWxRefresh() {
		UniPacket packet = WupDataFactory.createWxRefreshUnipackage();
		getInstance().requestWupNoRetry(0, ConstantValues.OPER_TYPE_WXREFRESH, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestGetCaptcha(ELoginPlatform platform)
	{
		UniPacket packet = WupDataFactory.createGetCaptchaUnipackage(platform);
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_GETCAPTCHA, packet, ConstantValues.WUP_TIME_OUT);
	}
	
	public void requestBindPhoneNumber(ELoginPlatform platform)
	{
		UniPacket packet = WupDataFactory.createBindPhoneNumberUnipackage(platform);
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_BINDPHONENUMBER, packet, ConstantValues.WUP_TIME_OUT);
	}

	public void  reportQBGUID(ELoginPlatform platform) {
		UniPacket packet = WupDataFactory.createReportQBGUIDReqUnipackage(platform);
		getInstance().requestWupNoRetry(platform.ordinal(), ConstantValues.OPER_TYPE_REPORTQBGUID, packet, ConstantValues.WUP_TIME_OUT);
	}

	
	/**
	 * commit() writes synchronously before the QQOpen entries and fields are cleared. As a result,
	 * at most one platform's tokens stay stored after a successful login.
	 */
	private void writeWxTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = pref.edit();
		edi.putString(ConstantValues.WXTOKEN_AT_KEY, WxInfoManager.getInstance().accessToken);
		edi.putString(ConstantValues.WXTOKEN_RT_KEY, WxInfoManager.getInstance().refreshToken);
		edi.commit();
		
		clearQQOpenTokenInfo(inCon);
	}
	
	private void writeQQOpenTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = pref.edit();
		edi.putString(ConstantValues.QQOPENTOKEN_AT_KEY, QQOpenInfoManager.getInstance().accessToken);
		edi.putString(ConstantValues.QQOPENTOKEN_OPENID_KEY, QQOpenInfoManager.getInstance().openID);
		edi.commit();
		
		clearWxTokenInfo(inCon);
	}
	
	/**
	 * A missing key reads as "". This empty-string default is what the exist checks test for.
	 */
	private void readWxTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		WxInfoManager.getInstance().accessToken = pref.getString(ConstantValues.WXTOKEN_AT_KEY, "");
		WxInfoManager.getInstance().refreshToken = pref.getString(ConstantValues.WXTOKEN_RT_KEY, "");
	}
	
	private void readQQOpenTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		QQOpenInfoManager.getInstance().accessToken = pref.getString(ConstantValues.QQOPENTOKEN_AT_KEY, "");
		QQOpenInfoManager.getInstance().openID = pref.getString(ConstantValues.QQOPENTOKEN_OPENID_KEY, "");
	}
	
	public boolean isWxTokenExist(Context inCon) {
		readWxTokenInfo(inCon);
		
		// The check reports a token whenever either value is non-empty. For example, an
		// accessToken of "" with a refreshToken of "r1" returns true.
		if (("".equals(WxInfoManager.getInstance().accessToken) && "".equals(WxInfoManager.getInstance().refreshToken))) {
			return false;
		}
		return true;
	}
	
	public boolean isQQOpenTokenExist(Context inCon) {
		readQQOpenTokenInfo(inCon);
		// The same rule applies here: only an empty access token together with an empty openID
		// counts as absent.
		if (("".equals(QQOpenInfoManager.getInstance().accessToken) && "".equals(QQOpenInfoManager.getInstance().openID))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Both the stored entries and the in-memory singleton fields are set to "", so later exist
	 * checks and request packets see no WX token.
	 */
	public void clearWxTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = pref.edit();
		edi.putString(ConstantValues.WXTOKEN_AT_KEY, "");
		edi.putString(ConstantValues.WXTOKEN_RT_KEY, "");
		edi.commit();
		
		WxInfoManager.getInstance().accessToken = "";
		WxInfoManager.getInstance().refreshToken = "";
	}
	
	/**
	 * This is the QQOpen counterpart. It blanks the stored access token and openID and the
	 * matching QQOpenInfoManager fields.
	 */
	public void clearQQOpenTokenInfo(Context inCon) {
		SharedPreferences pref = inCon.getSharedPreferences(ConstantValues.TOKEN_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = pref.edit();
		edi.putString(ConstantValues.QQOPENTOKEN_AT_KEY, "");
		edi.putString(ConstantValues.QQOPENTOKEN_OPENID_KEY, "");
		edi.commit();
		
		QQOpenInfoManager.getInstance().accessToken = "";
		QQOpenInfoManager.getInstance().openID = "";
	}
	
	/**
	 * Builds a VIEW intent whose URL carries the four arguments as the query parameters
	 * fromModelType, openid, accesstoken and appid, in that order.
	 */
	private Intent getLoginIntent(String from, String openid, String accessToken, String appId) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String reqUrl = "http://phonebind.example?" 
				+ "fromModelType=" + from + "&openid=" + openid
				+ "&accesstoken=" + accessToken + "&appid=" + appId;
		Uri contentUrl = Uri.parse(reqUrl);
		intent.setData(contentUrl);
		return intent;
	}
}
