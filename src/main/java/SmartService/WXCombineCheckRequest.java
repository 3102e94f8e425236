/*
 * Combine check by openid; AccountServer answers 404 unless that openid came from wxAuth.
 */
package SmartService;

public class WXCombineCheckRequest implements java.io.Serializable {
	public String sOpenid;
}
