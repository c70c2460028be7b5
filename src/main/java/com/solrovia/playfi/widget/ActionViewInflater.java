package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.dish.playfi.R;

/**
 * Inflates a view to be set as a MenuItem's action view, and applies the padding and
 * minimum size of the theme's actionButtonStyle to it.
 */
public class ActionViewInflater {

    /**
     * Still runs when the theme lacks actionButtonStyle, and in that case the view is set without
     * styling.
     */
    protected final void inflateActionView(MenuItem item, Context context, int resource) {
        View actionView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate a view from the resource into a view.
        actionView = layoutInflater.inflate(resource, null);
        // Resolve actionButtonStyle from the theme.
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionButtonStyle, outValue, true)) {
            // Grab the padding, minWidth, and minHeight of actionButtonStyle.
            TypedArray array = context.obtainStyledAttributes(outValue.resourceId,
                    new int[] {android.R.attr.paddingLeft, android.R.attr.paddingRight, android.R.attr.paddingTop,
                            android.R.attr.paddingBottom, android.R.attr.minWidth, android.R.attr.minHeight});
            // Indices 0 to 5 follow the order of the attribute array above and must stay in step
            // with it.
            int left = array.getDimensionPixelSize(0, -1);
            int right = array.getDimensionPixelSize(1, -1);
            int top = array.getDimensionPixelSize(2, 0);
            int bottom = array.getDimensionPixelSize(3, 0);
            int minWidth = array.getDimensionPixelSize(4, 0);
            int minHeight = array.getDimensionPixelSize(5, 0);
            // Recycled before the variable is reused for the second lookup, and a TypedArray must
            // not be read after recycling.
            array.recycle();
            // If valid values were found, add them to the view.
            if (minWidth != -1 && minHeight != -1) {
                android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(minWidth,
                        minHeight);
                actionView.setLayoutParams(params);
            }
            // Apply the padding to the view.
            if (left != 0 || right != 0 || bottom != 0 || top != 0) {
                // On API 17 and later the relative padding below runs afterwards, so its start and
                // end values win over left and right.
                actionView.setPadding(left, top, right, bottom);
            }

            // Check if the build is running at Jelly Bean MR1 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Get values for paddingStart and paddingEnd using actionButtonStyle.
                array = context.obtainStyledAttributes(outValue.resourceId,
                        new int[] {android.R.attr.paddingStart, android.R.attr.paddingEnd});
                // A missing start or end reads as 0, the same default used for top and bottom.
                int start = array.getDimensionPixelSize(0, 0);
                int end = array.getDimensionPixelSize(1, 0);
                array.recycle();
                // Set the padding start and padding end.
                if(start != 0 || top != 0 || end != 0 || bottom != 0) {
                    // top and bottom here are still the values read from the first array.
                    actionView.setPaddingRelative(start, top, end, bottom);
                }
            }
        }
        // Set the view as the MenuItem's action view.
        item.setActionView(actionView);
    }
}
