package com.solrovia.playfi.widget;

import android.view.View;

import com.solrovia.playfi.views.ViewClickHandler;

/**
 * Forwards every click handled by ViewClickHandler to the fragment's onDescriptionTextClicked.
 */
class ClickDelegate extends ViewClickHandler {

    final AbstractNowPlayingFragment target;

    ClickDelegate(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void handleClick(View p) {
        target.onDescriptionTextClicked(p);
    }
}
