package com.solrovia.playfi.widget;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Tooltip listener that clears the manager's tooltip and forwards shown, hidden and dismissed events.
 */
class TooltipShowCallback extends TapTargetView.Listener {

    /**
     * Every handled event clears owner.tooltip, so a later hideTooltip call no longer reaches this
     * tooltip.
     */
    final TooltipManager owner;
    final TooltipCallbacks callbacks;

    /**
     * callbacks may be null, and events then only clear the owner's tooltip.
     */
    TooltipShowCallback(TooltipManager owner, TooltipCallbacks callbacks) {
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

    // Nullify tooltip in TooltipManager and execute callback logic.
    @Override
    public void onTargetLongClick(TapTargetView tooltip) {
        // Unlike shown and hidden, dismissal notifies the callbacks before calling the superclass.
        owner.tooltip = null;
        if(callbacks != null) {
            callbacks.onDismissed(tooltip);
        }
        super.onTargetLongClick(tooltip);
    }
}
