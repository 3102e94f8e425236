/*
 * Phone-binding request; sCaptcha must equal the captcha last issued for sPhoneNumber.
 */
package SmartService;

import java.util.Map;

public class BindPhoneNumberReq implements java.io.Serializable {
	public IDCenterIdStruct stId;
	public Map<Integer, IDCenterTokenStruct> mapTokens;
	public String sCaptcha;
	public String sPhoneNumber;
}
