/*
 * Captcha request; AccountServer wants 5 to 15 digits with an optional leading plus, and a valid
 * token.
 */
package SmartService;

import java.util.Map;

public class CaptchaReq implements java.io.Serializable {
	public IDCenterIdStruct stId;
	public Map<Integer, IDCenterTokenStruct> mapTokens;
	public String sPhoneNumber;
}
