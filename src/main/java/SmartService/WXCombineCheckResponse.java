/*
 * Combine check reply; AccountServer puts its verdict only in the header code, with sQQ empty.
 */
package SmartService;

public class WXCombineCheckResponse implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
	public int iState;
	public String sQQ;
}
