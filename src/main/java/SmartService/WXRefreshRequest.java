/*
 * Refresh request; AccountServer consumes sRefreshToken, so each refresh token works only once.
 */
package SmartService;

public class WXRefreshRequest implements java.io.Serializable {
	public String sAppID;
	public String sRefreshToken;
}
