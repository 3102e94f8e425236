/*
 * GUID report reply under "response"; retCode is 200, 404 for an unknown account, or 400 for a bad
 * GUID.
 */
package SmartService;

public class ReportQBGUIDResp implements java.io.Serializable {
	public int retCode;
}
