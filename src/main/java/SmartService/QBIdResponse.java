/*
 * Reply to getQBId or retrieveQBId; sPhoneNumber holds the number bound to the account, or an
 * empty string.
 */
package SmartService;

public class QBIdResponse implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
	public IDCenterQBIdStruct stQBId;
	public int iIdState;
	public String sPhoneNumber;
}
