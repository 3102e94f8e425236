/*
 * Reply to getCaptcha carrying only the response header; the captcha itself never travels in it.
 */
package SmartService;

public class CaptchaRsp implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
}
