/*
 * GUID report, sent under "request"; qbGUID must be 32 hex digits for code 200.
 */
package SmartService;

public class ReportQBGUIDReq implements java.io.Serializable {
	public AIAcctInfo acctInfo;
	public String qbGUID;
}
