/*
 * Token entry in the mapTokens maps; AccountServer compares only sToken, ignoring sAppID and
 * sOpenID.
 */
package SmartService;

public class IDCenterTokenStruct implements java.io.Serializable {
	public String sToken;
	public String sAppID;
	public String sOpenID;
}
