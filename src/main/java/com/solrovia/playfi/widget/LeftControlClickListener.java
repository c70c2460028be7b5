/*
 * Sends a single-click on the left control to the owning now-playing fragment's play/stop handler
 * and passes the clicked View along unchanged.
 */
package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.SingleClickListener;

/**
 * SingleClickListener that forwards clicks to the owner's play/stop handler.
 */
class LeftControlClickListener extends SingleClickListener {
    /**
     * Instance of class that owns LeftControlClickListener.
     */
    final AbstractNowPlayingFragment owner;

    LeftControlClickListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSingleClick(View view) {
        // The owner is fixed at construction and is never null-checked here.
        this.owner.onPlayStopButtonClicked(view);
    }
}
