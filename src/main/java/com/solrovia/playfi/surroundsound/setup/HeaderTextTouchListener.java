/*
 * Consumes every touch event on its view by always returning true, so the view's own touch
 * handling never receives them.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch on the view
 */

class HeaderTextTouchListener implements View.OnTouchListener {

    final SpeakerSlotListFragment fragment;

    HeaderTextTouchListener(SpeakerSlotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
