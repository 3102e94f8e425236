/*
 * Account id and type; AccountServer looks up token key 7 when eType is 4, key 2 otherwise.
 */
package SmartService;

public class IDCenterIdStruct implements java.io.Serializable {
	public String sId;
	public int eType;
}
