/*
 * Account sent in ReportQBGUIDReq; AccountServer accepts strAcctId only if that openid holds an
 * issued access token.
 */
package SmartService;

public class AIAcctInfo implements java.io.Serializable {
	public int eAcctType;
	public String strAcctAppId;
	public String strAcctId;
}
