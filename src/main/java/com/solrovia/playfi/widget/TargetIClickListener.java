package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks to the fragment's onShuffleClicked and keeps a strong reference to it.
 */
class TargetIClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment target;

    TargetIClickListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onShuffleClicked(v);
    }
}
