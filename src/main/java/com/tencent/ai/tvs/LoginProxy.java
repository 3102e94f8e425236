/*
 * Front end for WeChat and QQ login: one shared instance registers with both SDKs, starts logins,
 * receives their results and passes token work on to LoginWupManager. A WeChat login sends an auth
 * request, and the code that comes back through handleWxIntent and onResp goes to requestWxAuth. A
 * QQ login finishes in handleQQOpenIntent: the login listener fills the current info manager and
 * asks for a tvsId, then a user info request fills UserInfoManager and reports to the
 * AuthorizeListener. The product id and dsn are kept in ProductManager, and getClientId joins them
 * with the chosen platform's token fields into one comma-separated string.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.ai.tvs.env.ELoginEnv;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.info.LoginInfoManager;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.info.QQOpenInfoManager;
import com.tencent.ai.tvs.info.UserInfoManager;
import com.tencent.ai.tvs.info.WxInfoManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.guid.GuidReader;
import com.tencent.mtt.guid.GuidReaderFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProxy implements IWXAPIEventHandler {

	private static LoginProxy mInstance = null;
	/**
	 * Creates the instance on first use; later calls return that same instance and ignore their
	 * app id arguments.
	 */
	public static LoginProxy getInstance(String appIdWx, String appIdQQOpen) {
	    if (mInstance == null) {
	        mInstance = new LoginProxy(appIdWx, appIdQQOpen);
	    }
	    return mInstance;
	}

	/**
	 * Kept here as well as in wupManager, because the QQ user info listener reports through this
	 * field.
	 */
	private AuthorizeListener mAuthorizeListener = null;

	private LoginWupManager wupManager = null;
	/**
	 * Set only by getInfoManager; the QQ login listener and requestQBGuid write into whichever
	 * manager it chose last.
	 */
	private LoginInfoManager infoManager = null;
	private ProductManager productManager = null;

	// 微信SDK
	private IWXAPI apiHelper;
	private String appIdWx = "";
    private String appIdQQOpen = "";
    private Tencent mQQOpenTencent = null;
    private QQOpenLoginListener mQQOpenLoginListener;
    private QQOpenUserInfoListener mQQOpenUserInfoListener;

    private String userId;

	/**
	 * LoginApplication.onCreate must have run first, because both SDK registrations use its
	 * instance as their context.
	 */
	private LoginProxy (String appIdWx, String appIdQQOpen) {
		this.appIdWx = appIdWx;
        this.appIdQQOpen = appIdQQOpen;
		registerWxLogin(LoginApplication.getInstance());
        registerQQOpenLogin(LoginApplication.getInstance());
		wupManager = LoginWupManager.getInstance();

		productManager = ProductManager.getInstance();
	}

	/**
	 * Picks the singleton manager for the platform, sets its type tag and app id, then fills its
	 * qbGuid. Any other platform value returns the manager chosen before.
	 */
	public LoginInfoManager getInfoManager(ELoginPlatform plat) {

		if (plat == ELoginPlatform.WX) {
	    	this.infoManager = WxInfoManager.getInstance();
            this.infoManager.type = "WX";
	    	this.infoManager.appId = this.appIdWx;
	    } else if (plat == ELoginPlatform.QQOpen) {
	    	this.infoManager = QQOpenInfoManager.getInstance();
            this.infoManager.type = "QQOPEN";
            this.infoManager.appId = this.appIdQQOpen;
	    }

        // Runs on every call, so qbGuid is read again each time a manager is fetched.
        requestQBGuid(LoginApplication.getInstance());

	    return this.infoManager;
	}

	@Override
    public void onReq(BaseReq baseRequest) {
        switch (baseRequest.getType()) {
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp baseResponse) {
        // Only a successful response starts the token exchange; cancel, denial and all other codes
        // end quietly with no listener call.
        switch (baseResponse.errCode) {
        case BaseResp.ErrCode.ERR_OK:

            // 换取token
            SendAuth.Resp auth = (SendAuth.Resp) baseResponse;
            // The cast above assumes every response arriving here answers the SendAuth request;
            // the one-time code is handed to the backend in exchange for tokens.
            String code = auth.code;

            wupManager.requestWxAuth(code);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:

            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:

            break;
        default:

            break;
        }
    }

	private void registerWxLogin(Context ctx) {
		apiHelper = WXAPIFactory.createWXAPI(ctx, appIdWx, false);
		// 将应用的appId注册到微信
		apiHelper.registerApp(appIdWx);
	}

    private void registerQQOpenLogin(Context ctx) {
        mQQOpenTencent = Tencent.createInstance(appIdQQOpen, ctx);

        /* QQ登录监听模块初始化 */
        mQQOpenLoginListener = new QQOpenLoginListener();
        mQQOpenUserInfoListener = new QQOpenUserInfoListener();
    }

	private void requestWxLogin() {
		SendAuth.Req auth = new SendAuth.Req();
		// snsapi_userinfo asks WeChat for access to the user's profile; state is a fixed string
		// that comes back with the response.
		auth.scope = "snsapi_userinfo";
		auth.state = "none";

		apiHelper.sendReq(auth);
	}

	private void requestQQOpenLogin(Activity activity) {
        // If the session is still valid, no login screen opens and no listener is called.
        if (!mQQOpenTencent.isSessionValid()) {
            mQQOpenTencent.login(activity, "all", mQQOpenLoginListener);
        }
    }

	/**
	 * Stores the product id and dsn before login, so that later backend calls and getClientId can
	 * read them.
	 */
	private void requestWxLogin(String productId, String dsn) {
		this.productManager.productId = productId;
		this.productManager.dsn = dsn;

		requestWxLogin();
	}

    private void requestQQOpenLogin(String productId, String dsn, Activity activity) {
        this.productManager.productId = productId;
        this.productManager.dsn = dsn;

        requestQQOpenLogin(activity);
    }

	private void requestQBGuid(Context ctx) {
		GuidReader guidReader = GuidReaderFactory.create(ctx);
		String guid = guidReader.getStrGuid();
		boolean isReadSuccess = guidReader.isGuidValid();

		// If the guid can't be read, an empty string is stored rather than keeping the old value.
		if (isReadSuccess) {
			this.infoManager.qbGuid = guid;
		} else {
			this.infoManager.qbGuid = "";
		}
	}

	public void requestLogin(ELoginPlatform plat, String productId, String dsn, Activity activity) {
		if (ELoginPlatform.WX == plat) {
			requestWxLogin(productId, dsn);
		}else if (ELoginPlatform.QQOpen == plat) {
            requestQQOpenLogin(productId, dsn, activity);
        }
	}

	/**
	 * 保存产品信息并刷新微信Token
	 * @param productId
	 * @param dsn
	 */
	private void requestWxRefresh(String productId, String dsn) {
		this.productManager.productId = productId;
		this.productManager.dsn = dsn;

		wupManager.requestWxRefresh();
	}

    /**
     * 保存产品信息并校验QQ开放平台Token
     * @param productId
     * @param dsn
     */
    private void requestQQOpenTokenVerify(String productId, String dsn) {
        this.productManager.productId = productId;
        this.productManager.dsn = dsn;

        wupManager.requestTokenVerify(ELoginPlatform.QQOpen);
    }

    /**
     * For WeChat this sends a token refresh, not a verify; for QQ it asks the backend to verify
     * the stored token. Any other platform does nothing.
     */
    public void requestTokenVerify(ELoginPlatform plat, String productId, String dsn) {
        if (ELoginPlatform.WX == plat) {
            requestWxRefresh(productId, dsn);
        }
        else if (ELoginPlatform.QQOpen == plat) {
            requestQQOpenTokenVerify(productId, dsn);
        }
    }

    private boolean isWxTokenExist(Context context) {
		return wupManager.isWxTokenExist(context);
	}

    private boolean isQQOpenTokenExist(Context context) {
        return wupManager.isQQOpenTokenExist(context);
    }

    /**
     * Returns false for any platform other than the two handled here.
     */
    public boolean isTokenExist(ELoginPlatform plat, Context context) {

        if (ELoginPlatform.WX == plat) {
            return  isWxTokenExist(context);
        } else if (ELoginPlatform.QQOpen == plat) {
            return  isQQOpenTokenExist(context);
        }

        return false;
    }

	private void clearWxToken(Context context) {
		wupManager.clearWxTokenInfo(context);
	}

    private void clearQQOpenToken(Context context) {
        // Ends the QQ SDK session first, so that the session check in requestQQOpenLogin does not
        // skip the next login.
        mQQOpenTencent.logout(context);
        wupManager.clearQQOpenTokenInfo(context);
    }

    public void clearToken(ELoginPlatform plat, Context context) {

        if (ELoginPlatform.WX == plat) {
            clearWxToken(context);
        } else if (ELoginPlatform.QQOpen == plat) {
            clearQQOpenToken(context);
        }
    }

    /**
     * Call this from the activity's onActivityResult. The login result goes to the login listener,
     * then a user info request is sent with the SDK's current token on every call, whatever the
     * request code.
     */
    public void handleQQOpenIntent(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQOpenLoginListener);

        /* QQ用户信息模块初始化 */
        UserInfo qqUserInfo = new UserInfo(LoginApplication.getInstance(),mQQOpenTencent.getQQToken());
        qqUserInfo.getUserInfo(mQQOpenUserInfoListener);
    }

	public void handleWxIntent(Intent intent) {
		try {
			// Catching Throwable stops a malformed intent from crashing the caller; the error is
			// only printed.
			apiHelper.handleIntent(intent, this);
        } catch (Throwable e) {
        	e.printStackTrace();
        }
	}

    public void setOwnActivity(Activity activity) {
        wupManager.setOwnActivity(activity);
    }

    public void setAuthorizeListener(AuthorizeListener listener) {
		wupManager.setAuthorizeListener(listener);
		mAuthorizeListener = listener;
    }

	public void setLoginEnv(ELoginEnv setEnv) {
		LoginApplication.getInstance().setLoginEnv(setEnv);
	}

	/**
	 * Example: WX, app id a, openID o, tokens at and rt, tvsID t, expireTime 7200, product p and
	 * dsn d give userId WX,a,o and return WX,a,o,at,rt,t,7200,p,d.
	 */
	public String getClientId(ELoginPlatform plat) {
		LoginInfoManager tmpInfoManager = null;

		if (ELoginPlatform.WX == plat) {
			tmpInfoManager = WxInfoManager.getInstance();
		}
        else if (ELoginPlatform.QQOpen == plat) {
			tmpInfoManager = QQOpenInfoManager.getInstance();
            // QQ has no refresh token, so the fixed marker string is written before the fields are
            // joined.
            tmpInfoManager.refreshToken = ConstantValues.INVALID_REFRESHTOKEN;
		}

        /*
          productId和dsn均不为空时返回拼接的clientId，
          否则返回ConstantValues.INVALID_CLIENTID
         */
		StringBuffer clientIdSb = new StringBuffer();
		clientIdSb.append(tmpInfoManager.type + ",");
		clientIdSb.append(tmpInfoManager.appId + ",");
		clientIdSb.append(tmpInfoManager.openID);
        // userId is taken before the comma and the token fields are added, and it is updated even
        // when the invalid id is returned below.
        userId = clientIdSb.toString();
        clientIdSb.append(",");
		clientIdSb.append(tmpInfoManager.accessToken + ",");
		clientIdSb.append(tmpInfoManager.refreshToken + ",");
		clientIdSb.append(tmpInfoManager.tvsID + ",");
		clientIdSb.append(tmpInfoManager.expireTime + ",");
		clientIdSb.append(productManager.productId + ",");
		clientIdSb.append(productManager.dsn);
		// An empty productId or an empty dsn gives INVALID_CLIENTID.
		if (!("".equals(productManager.productId) || "".equals(productManager.dsn))) {
            return clientIdSb.toString();
		}

        return ConstantValues.INVALID_CLIENTID;
	}

    /**
     * Null until getClientId has run at least once.
     */
    public String getUserId() {
        return userId;
    }


    private class QQOpenLoginListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject)response;
            try {
                // A missing key throws JSONException, which is only printed, so no tvsId request
                // follows.
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                // refreshToken 没有刷新Token的机制，无法获取
                mQQOpenTencent.setOpenId(openID);
                mQQOpenTencent.setAccessToken(accessToken, expires);

                // 更新LoginInfoManager
                infoManager.appId = appIdQQOpen;
                infoManager.openID = openID;
                infoManager.accessToken = accessToken;
                infoManager.refreshToken = ConstantValues.INVALID_REFRESHTOKEN;
                // expires_in arrives as a string and is parsed into a long for expireTime.
                infoManager.expireTime = Long.valueOf(expires);

                // 获取tvsId
                wupManager.requestGetQBId(ELoginPlatform.QQOpen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Login errors and cancels are not passed on to the AuthorizeListener.
         */
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    private class QQOpenUserInfoListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject) response;

            try {
                UserInfoManager.getInstance().nickName = obj.getString("nickname");
                UserInfoManager.getInstance().headImgUrl = obj.getString("figureurl_qq_2");
                // Gender 男 maps to 0 and 女 maps to 1; any other value leaves sex as it was.
                if ("男".equals(obj.getString("gender"))){
                    UserInfoManager.getInstance().sex = 0;
                } else if ("女".equals(obj.getString("gender"))){
                    UserInfoManager.getInstance().sex = 1;
                }

                // Success is reported only after nickname, image URL and gender have all been
                // read; a JSON error skips the callback.
                if (mAuthorizeListener != null) {
                    mAuthorizeListener.onSuccess(AuthorizeListener.USERINFORECV_TYPE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mAuthorizeListener != null) {
                mAuthorizeListener.onError(AuthorizeListener.USERINFORECV_TYPE);
            }
        }

        @Override
        public void onCancel() {

        }
    }

}
