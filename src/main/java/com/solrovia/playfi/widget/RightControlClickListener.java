/*
 * Sends a single-click on the right control to the owning now-playing fragment's next-track
 * handler and passes the clicked View along unchanged.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.SingleClickListener;

/**
 * SingleClickListener that forwards clicks to the owner's next handler.
 */
class RightControlClickListener extends SingleClickListener {
    /**
     * Instance of class that owns RightControlClickListener.
     */
    final AbstractNowPlayingFragment owner;

    RightControlClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleClick(View view) {
        // The owner is fixed at construction and is never null-checked here.
        this.owner.onNextButtonClicked(view);
    }
}
