package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Creates, tracks and hides the currently shown tooltip.
 */
public class TooltipManager {

    /**
     * Replaced on every show without hiding the previous tooltip, and the callbacks clear it on
     * any event.
     */
    TapTargetView tooltip;

    /**
     * Waits until the anchorView is laid out, then shows a tooltip at its center.
     */
    public void showWhenLaidOut(Activity activity, View anchorView, int gravity, String text,
                                        TooltipCallbacks callbacks) {
        // Passes null as the subtext, and the tooltip only appears after the next global layout
        // pass.
        addLayoutListener(activity, anchorView, gravity,
                text, null, callbacks);
    }

    /**
     * Waits until the anchorView is laid out, then shows a tooltip with subtext at its center.
     */
    private void addLayoutListener(Activity activity, View anchorView, int gravity, String text,
                                           String subText, TooltipCallbacks callbacks) {
        // Each call adds its own listener, so two calls made before layout produce two tooltips.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new TooltipLayoutListener(this, anchorView, activity, gravity,
                        text, subText, callbacks));
    }

    /**
     * Shows a tooltip on the supplied anchorView.
     */
    public void showTooltip(Activity activity, View anchorView, int gravity, String text,
                            TooltipCallbacks callbacks) {
        showTooltipWithSubtext(activity, anchorView, gravity, text, null, callbacks);
    }

    /**
     * Shows a tooltip with subtext on the supplied anchorView.
     */
    public void showTooltipWithSubtext(Activity activity, View anchorView, int gravity, String text,
                                        String subText, TooltipCallbacks callbacks) {

        // Create the tooltip's builder.
        TapTarget builder = TapTarget.forView(anchorView, text, subText);
        builder.id(gravity);
        builder.cancelable(false);
        // The tooltip_light theme attribute selects black, and every other theme gets white.
        if (ApplicationSingleton.hasThemeAttr(activity, R.attr.tooltip_light)) {
            builder.textColorInt(Color.BLACK);
            builder.targetCircleColorInt(Color.BLACK);
        } else {
            builder.textColorInt(Color.WHITE);
            builder.targetCircleColorInt(Color.WHITE);
        }

        // Show the tooltip.
        tooltip = TapTargetView.showFor(activity, builder,
                new TooltipShowCallback(this, callbacks));
    }

    /**
     * Shows a tooltip at the Rect coordinates provided.
     */
    void showTooltipAtRect(Activity activity, Rect location, int gravity, String text,
                                   String subText, TooltipCallbacks callbacks) {
        // Create the tooltip's builder.
        TapTarget builder = TapTarget.forBounds(location, text, subText);
        builder.transparentTarget(true);
        builder.id(gravity);
        builder.cancelable(false);
        // Only one colour is set here, unlike in showTooltipWithSubtext.
        if (ApplicationSingleton.hasThemeAttr(activity, R.attr.tooltip_light)) {
            builder.textColorInt(Color.BLACK);
        } else {
            builder.textColorInt(Color.WHITE);
        }

        // Show the tooltip.
        tooltip = TapTargetView.showFor(activity, builder,
                new TooltipHideCallback(this, callbacks));
    }

    /**
     * Hides the currently active tooltip, if any.
     */
    public void hideTooltip(boolean animate) {
        // The null check makes repeated calls harmless, and clearing the field afterwards stops a
        // second hide on the same tooltip.
        if(tooltip != null) {
            tooltip.dismiss(animate);
            tooltip = null;
        }
    }
}
