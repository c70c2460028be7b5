/*
 * Stand-in for the BlurView library (not served): blurs a bitmap in place.
 */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {

	Bitmap blur(Bitmap bitmap, float radius);
}
