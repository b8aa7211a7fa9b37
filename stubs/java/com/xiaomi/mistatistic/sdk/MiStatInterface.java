// Stand-in for the Xiaomi statistics SDK: only records which page is shown, and logs how long.
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.util.Log;

public class MiStatInterface {
	private static String sPage;
	private static long sStart;

	public static void recordPageStart(Activity activity, String name) {
		sPage = activity.getClass().getSimpleName() + (name == null || name.isEmpty() ? "" : ":" + name);
		sStart = System.currentTimeMillis();
	}

	public static void recordPageEnd() {
		if (sPage != null)
			Log.i("MiStat", sPage + " shown " + (System.currentTimeMillis() - sStart) + " ms");
		sPage = null;
	}
}
