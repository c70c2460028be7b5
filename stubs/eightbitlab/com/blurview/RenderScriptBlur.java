/*
 * Stand-in for the BlurView library (not served): a plain box blur in Java in place of RenderScript.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs the bitmap in place with two plain-Java box-average passes and ignores the context, unlike
 * BlurView, which runs a RenderScript blur.
 */
public class RenderScriptBlur implements BlurAlgorithm {

	public RenderScriptBlur(Context context) {
	}

	@Override
	public Bitmap blur(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int r = Math.max(1, Math.round(radius));
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		boxPass(pixels, out, w, h, r, true);
		boxPass(out, pixels, w, h, r, false);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
