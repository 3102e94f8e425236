/*
 * Request for getQBId and retrieveQBId; AccountServer reads only stId and mapTokens, not the
 * signature or push ids.
 */
package SmartService;

import java.util.Map;

public class QBIdRequest implements java.io.Serializable {
	public IDCenterIdStruct stId;
	public Map<Integer, IDCenterTokenStruct> mapTokens;
	public String sSignature;
	public String strPushId;
	public String strPushIdExtra;
}
