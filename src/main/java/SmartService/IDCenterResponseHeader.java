/*
 * Status header of replies; AccountServer puts the same code in iCode and retCode, with an empty
 * message on 200.
 */
package SmartService;

public class IDCenterResponseHeader implements java.io.Serializable {
	public int iCode;
	public int retCode;
	public String sErrMessage;
}
