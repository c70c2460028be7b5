/*
 * One-shot global layout listener that waits for the anchor view to be laid out. It then asks
 * TooltipManager to show a tooltip at a zero-size rectangle at the anchor's on-screen center.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Implementation of a tooltip layout listener that will call the showTooltipAtRect method when the view
 * tree is laid out.
 */
class TooltipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TooltipManager owner;
    final View anchorView;
    final Activity activity;
    final int gravity;
    final String text;
    final String subText;
    final TooltipCallbacks callback;

    TooltipLayoutListener(TooltipManager owner, View anchorView, Activity activity, int gravity, String text,
                          String subText, TooltipCallbacks callback) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.activity = activity;
        this.gravity = gravity;
        this.text = text;
        this.subText = subText;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Remove listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Removing itself on the first callback keeps later layout passes from showing the
            // tooltip again; the older method name serves devices below API 16.
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else {
            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Get anchorView coordinates.
        int [] anchorViewCoords = new int[2];
        // The anchor's position is read after layout, so its on-screen location, width and height
        // are set.
        anchorView.getLocationOnScreen(anchorViewCoords);
        // Draw the anchorTooltip at the center of the anchorView.
        int drawX = anchorViewCoords[0] + anchorView.getWidth() / 2;
        int drawY = anchorViewCoords[1] + anchorView.getHeight() / 2;
        // For example, an anchor at screen (100, 200) that is 51x30 gives drawX 100+25=125 and
        // drawY 215; the integer division drops the odd pixel.
        Rect target = new Rect(drawX, drawY, drawX, drawY);
        owner.showTooltipAtRect(activity, target, gravity, text, subText, callback);
    }
}
