/*
 * Stand-in for the QB GUID reader's factory: a reader of the device store that GuidReader names.
 */
package com.tencent.mtt.guid;

import android.content.Context;

public class GuidReaderFactory {
	public static GuidReader create(Context context) {
		return new GuidReader(context);
	}
}
