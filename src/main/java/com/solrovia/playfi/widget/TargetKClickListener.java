package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks to the fragment's onRepeatClicked and keeps a strong reference to it.
 */
class TargetKClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment target;

    TargetKClickListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onRepeatClicked(v);
    }
}
