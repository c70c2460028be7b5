package com.solrovia.playfi.widget;

import c.d.a.r;

/**
 * Tooltip listener that clears the manager's tooltip and forwards shown, hidden and dismissed events.
 */
class TooltipShowCallback extends r.a_2 {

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

    // Nullify tooltip in TooltipManager and execute callback logic.
    @Override
    public void d(r tooltip) {
        // Unlike shown and hidden, dismissal notifies the callbacks before calling the superclass.
        owner.tooltip = null;
        if(callbacks != null) {
            callbacks.onDismissed(tooltip);
        }
        super.d(tooltip);
    }
}
