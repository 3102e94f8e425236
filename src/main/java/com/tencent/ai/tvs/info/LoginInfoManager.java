/*
 * Abstract base that holds one login's token, identity and push fields as public mutable state.
 */
package com.tencent.ai.tvs.info;

public abstract class LoginInfoManager {
	/**
	 * The tokens and openID start as empty strings, not null.
	 */
	public String accessToken = "";
	public String refreshToken = "";
	public String openID = "";
	public String scope;
	public String type;
	public String qbGuid;
	public long expireTime;
	public String tvsID;
	public String signature;
	public String pushId;
	public String pushIdExtra;
	public String appId;
	public int idCenterCode;
	public int tokenOk;
	public String captcha;
}
