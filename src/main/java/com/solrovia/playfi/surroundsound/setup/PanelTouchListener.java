/*
 * Consumes every touch event by returning true, so touches on the view it is attached to go no
 * further.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
    final RearChannelSpeakerSelectionFragment panel;

    PanelTouchListener(RearChannelSpeakerSelectionFragment panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
