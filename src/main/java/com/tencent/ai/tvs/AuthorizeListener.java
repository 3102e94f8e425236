/*
 * Callback contract for authorization events: onSuccess and onError each receive one of six type
 * codes, 0 to 5, telling which step has finished.
 */
package com.tencent.ai.tvs;

/**
 * 授权状态统一回调接口，登录流程统一在回调中解析
 *
 */
public interface AuthorizeListener {

    // 回调类型
    public static final int AUTH_TYPE = 0x00;
    public static final int REFRESH_TYPE = 0x01;
    public static final int WX_TVSIDRECV_TYPE = 0x02;
    public static final int QQOPEN_TVSIDRECV_TYPE = 0x03;
    public static final int TOKENVERIFY_TYPE = 0x04;
    public static final int USERINFORECV_TYPE = 0x05;

    void onSuccess(int eventType);

    void onError (int eventType);
}
