package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks to the fragment's onPlayPauseButtonClicked and keeps a strong reference to it.
 */
class TargetDClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment target;

    TargetDClickListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onPlayPauseButtonClicked(v);
    }
}
