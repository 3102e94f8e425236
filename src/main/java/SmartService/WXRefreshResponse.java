/*
 * New token pair from a refresh; the old refresh token is dropped, but the old access token stays
 * valid.
 */
package SmartService;

public class WXRefreshResponse implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
	public String sAccessToken;
	public String sOpenID;
	public String sRefreshToken;
	public int iExpire;
}
