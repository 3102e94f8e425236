/*
 * Stand-in for the qrom request builder: one packet for a servant's function, with the request
 * struct under the given name.
 */
package qrom.component.wup;

import com.qq.jce.wup.UniPacket;

public class QRomWupDataBuilder {
	public static UniPacket createReqUnipackage(String servantName, String funcName, String reqName,
			Object req) {
		UniPacket packet = new UniPacket();
		packet.setServantName(servantName);
		packet.setFuncName(funcName);
		packet.put(reqName, req);
		return packet;
	}
}
