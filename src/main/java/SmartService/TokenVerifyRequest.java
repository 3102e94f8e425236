/*
 * Token check; AccountServer accepts it when sToken was issued to account sId, ignoring iTokenType
 * and sAppID.
 */
package SmartService;

public class TokenVerifyRequest implements java.io.Serializable {
	public int iTokenType;
	public String sAppID;
	public String sId;
	public String sToken;
}
