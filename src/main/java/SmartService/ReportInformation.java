/*
 * Body of the report call; AccountServer answers 200 only when the token matches stId.
 */
package SmartService;

import java.util.Map;

public class ReportInformation implements java.io.Serializable {
	public IDCenterIdStruct stId;
	public Map<Integer, IDCenterTokenStruct> mapTokens;
}
