/*
 * Holds constants only. They cover a text encoding name, service and function name strings, and a
 * communication timeout of ten seconds given in milliseconds. There are also numeric operation
 * codes, key strings for saved token values, and two fixed marker strings that other classes
 * compare against or write.
 */
package com.tencent.ai.tvs;

public class ConstantValues {

	public static final String ENCODING = "UTF-8";
	public static final String SERVANT_NAME = "DobbyIDCenter";
	public static final String ACCTMAP_SERVANT_NAME = "DobbyAcctMap";
	public static final String REQ_TYPE = "stReq";
	public static final String RESP_TYPE = "stRsp";
	public static final String REQUEST_TYPE = "request";
    public static final String RESPONSE_TYPE = "response";
	public static final String FUNC_NAME_GETQBID = "getQBId";
	public static final String FUNC_NAME_RETRIEVEQBID = "retrieveQBId";
	public static final String FUNC_NAME_CHECKNEEDCOMBINE = "checkNeedCombine";
	public static final String FUNC_NAME_REPORT = "report";
	public static final String FUNC_NAME_TOKENVERIFY = "tokenVerify";
	public static final String FUNC_NAME_WXAUTH = "wxAuth";
    public static final String FUNC_NAME_WXREFRESH = "wxRefresh";
	public static final String FUNC_NAME_GETCAPTCHA = "getCaptcha";
	public static final String FUNC_NAME_BINDPHONENUMBER = "bindPhoneNumber";
	public static final String FUNC_NAME_REPORTQBGUID = "reportQBGUID";

    // 默认通信超时
    public static final int WUP_TIME_OUT = 10 * 1000;

	/**
	 * The operation codes run from 100 to 109 in the same order as the function name strings
	 * above, so there is one code for each name.
	 */
	public static final int OPER_TYPE_GETQBID = 100;
	public static final int OPER_TYPE_RETRIEVEQBID = 101;
	public static final int OPER_TYPE_CHECKNEEDCOMBINE = 102;
	public static final int OPER_TYPE_REPORT = 103;
	public static final int OPER_TYPE_TOKENVERIFY = 104;
	public static final int OPER_TYPE_WXAUTH = 105;
    public static final int OPER_TYPE_WXREFRESH = 106;
	public static final int OPER_TYPE_GETCAPTCHA = 107;
	public static final int OPER_TYPE_BINDPHONENUMBER = 108;
	public static final int OPER_TYPE_REPORTQBGUID = 109;

	public static final String TOKEN_SP = "tokendata";
	public static final String WXTOKEN_AT_KEY = "wx_accesstoken";
	public static final String WXTOKEN_RT_KEY = "wx_refreshtoken";
    public static final String QQOPENTOKEN_AT_KEY = "qqopen_accesstoken";
    public static final String QQOPENTOKEN_OPENID_KEY = "qqopen_openid";

	/**
	 * getClientId returns INVALID_CLIENTID when the product id or dsn is empty.
	 * INVALID_REFRESHTOKEN is the fixed text that LoginProxy stores as the QQ refresh token,
	 * because a QQ login gives none.
	 */
	public static final String INVALID_CLIENTID = "invalid clientId";
    public static final String INVALID_REFRESHTOKEN = "refreshToken";

}
