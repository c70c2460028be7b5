package com.solrovia.playfi.widget;

import android.os.Build;
import android.widget.ImageView;

/**
 * Utility methods to help set the alpha of an ImageView
 *
 */
public class ViewAlphaUtils {

    /**
     * Sets the image alpha, falling back to setAlpha before API 16
     * @param view The ImageView to set it for
     * @param alphaValue The alpha value to set
     */
    public static void setImageAlphaCompat(final ImageView view, final int alphaValue) {
        // setImageAlpha exists from API 16. Older devices use ImageView.setAlpha(int), which takes
        // the same 0–255 range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(alphaValue);
        } else {
            view.setAlpha(alphaValue);
        }
    }
}
