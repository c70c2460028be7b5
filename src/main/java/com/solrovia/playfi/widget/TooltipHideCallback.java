package com.solrovia.playfi.widget;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Tooltip listener that clears the manager's tooltip and forwards shown and hidden events.
 */
class TooltipHideCallback extends TapTargetView.Listener {

    /**
     * Dismissal is not overridden, so the superclass alone handles it and onDismissed is never
     * forwarded.
     */
    final TooltipManager owner;
    final TooltipCallbacks callbacks;

    /**
     * callbacks may be null, and events then only clear the owner's tooltip.
     */
    TooltipHideCallback(TooltipManager owner, TooltipCallbacks callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
    }

    // Nullify tooltip in TooltipManager and execute callback logic.
    @Override
    public void onTargetCancel(TapTargetView tooltip) {
        super.onTargetCancel(tooltip);
        owner.tooltip = null;
        if (callbacks != null) {
            callbacks.onShown(tooltip);
        }
    }

    // Nullify tooltip in TooltipManager and execute callback logic.
    @Override
    public void onTargetClick(TapTargetView tooltip) {
        super.onTargetClick(tooltip);
        owner.tooltip = null;
        if (callbacks != null) {
            callbacks.onHidden(tooltip);
        }
    }
}
