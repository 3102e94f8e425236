/*
 * Stand-in for the QB GUID reader. The device's GUID is kept in the shared preferences "qb_guid"
 * under the key "guid"; it is valid only as 32 hex digits.
 */
package com.tencent.mtt.guid;

import android.content.Context;

public class GuidReader {
	private final String guid;

	GuidReader(Context context) {
		guid = context.getSharedPreferences("qb_guid", Context.MODE_PRIVATE).getString("guid", "");
	}

	public String getStrGuid() {
		return guid;
	}

	public boolean isGuidValid() {
		return guid.matches("[0-9a-fA-F]{32}");
	}
}
