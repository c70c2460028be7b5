package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks to the fragment's onPreviousButtonClicked and keeps a strong reference to it.
 */
class TargetLClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment target;

    TargetLClickListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onPreviousButtonClicked(v);
    }
}
