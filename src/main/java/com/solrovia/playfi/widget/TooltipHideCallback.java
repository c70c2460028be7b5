package com.solrovia.playfi.widget;

import c.d.a.r;

/**
 * Tooltip listener that clears the manager's tooltip and forwards shown and hidden events.
 */
class TooltipHideCallback extends r.a_2 {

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
    public void b(r tooltip) {
        super.b(tooltip);
        owner.tooltip = null;
        if (callbacks != null) {
            callbacks.onShown(tooltip);
        }
    }

    // Nullify tooltip in TooltipManager and execute callback logic.
    @Override
    public void c(r tooltip) {
        super.c(tooltip);
        owner.tooltip = null;
        if (callbacks != null) {
            callbacks.onHidden(tooltip);
        }
    }
}
