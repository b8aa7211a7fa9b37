/*
 * Reads all pixels into one int array and blurs rows, then columns, in place through boxBlur. It
 * then writes the array back to the bitmap.
 */
package fm.wawa.mg.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three box passes along rows and columns, which comes close to a gaussian.
 */
public class MyFastBlurUtils {

	/** Returns the blurred bitmap (the given one when it may be reused), or null for null. */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		// Reused only when allowed and mutable, since setPixels needs a mutable bitmap; otherwise
		// a mutable ARGB_8888 copy is blurred.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, w, h, Math.max(radius, 0), 1, w);
			// For columns, each line is h pixels spaced w apart, one line per column, and the
			// lines start 1 apart.
			boxBlur(pix, h, w, Math.max(radius, 0), w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with r neighbours on either side, edges repeated, along lines of n
	 * pixels that lie step apart; the lines start next apart.
	 */
	private static void boxBlur(int[] pix, int n, int lines, int r, int step, int next) {
		// A copy of the line, so values already averaged in place are not read back while the
		// window slides.
		int[] line = new int[n];
		int[] sum = new int[4];
		int k = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * next;
			for (int i = 0; i < n; i++) {
				line[i] = pix[base + i * step];
			}
			sum[0] = sum[1] = sum[2] = sum[3] = 0;
			for (int i = -r; i <= r; i++) {
				// The starting window is clamped at the edge, so r = 2 sums indices 0, 0, 0, 1 and
				// 2 and divides by k = 5.
				add(sum, line[Math.max(0, Math.min(n - 1, i))], 1);
			}
			for (int i = 0; i < n; i++) {
				pix[base + i * step] = sum[0] / k << 24 | sum[1] / k << 16 | sum[2] / k << 8 | sum[3] / k;
				add(sum, line[Math.min(n - 1, i + r + 1)], 1);
				add(sum, line[Math.max(0, i - r)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		for (int c = 0; c < 4; c++) {
			// c = 0 to 3 picks alpha, red, green and blue from bits 24, 16, 8 and 0.
			sum[c] += sign * (color >>> (24 - 8 * c) & 0xff);
		}
	}
}
