/*
 * Reply to bindPhoneNumber; AccountServer sets iBindOK to 1 only when binding succeeds.
 */
package SmartService;

public class BindPhoneNumberRsp implements java.io.Serializable {
	public IDCenterResponseHeader stRspHeader;
	public int iBindOK;
}
