/*
 * Converts a pixel length to dp by the screen density, rounding to nearest, so 100 px at density
 * 1.5 gives 67.
 */
package fm.wawa.mg.utils;

import android.content.Context;

public class DensityUtil {

	/** 像素(px)转为 dp */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
