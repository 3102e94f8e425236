/*
 * Token check reply; iTokenOk is 1 with code 200, else 0 with 401.
 */
package SmartService;

public class TokenVerifyResponse implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
	public int iTokenOk;
}
