/*
 * Returned id pair; AccountServer fills sQBId with "tvs-" plus the openid and sIdInfo with profile
 * JSON or an empty string.
 */
package SmartService;

public class IDCenterQBIdStruct implements java.io.Serializable {
	public String sQBId;
	public String sIdInfo;
}
