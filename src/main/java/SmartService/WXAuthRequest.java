/*
 * WeChat code exchange; AccountServer rejects an empty sCode with 400 and ignores sAppID.
 */
package SmartService;

public class WXAuthRequest implements java.io.Serializable {
	public String sAppID;
	public String sCode;
}
