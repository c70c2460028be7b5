package com.solrovia.playfi.widget;

import android.view.View;

/**
 * Sends clicks to the fragment's onNextButtonClicked and keeps a strong reference to it.
 */
class TargetMClickListener implements View.OnClickListener {

    final AbstractNowPlayingFragment target;

    TargetMClickListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onNextButtonClicked(v);
    }
}
