package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Callbacks for tooltip events; each method does nothing unless overridden.
 */
public class TooltipCallbacks {

    /**
     * Each hook is a no-op here, so subclasses override only the events they need.
     */
    public void onShown(View anchorView) {

    }

    public void onHidden(View anchorView) {

    }

    public void onDismissed(View anchorView) {

    }
}
