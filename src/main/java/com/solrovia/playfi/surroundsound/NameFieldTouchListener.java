package com.solrovia.playfi.surroundsound;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the rename field gives it the focus and opens the keyboard again; the field still
 * handles the touch itself.
 */
class NameFieldTouchListener implements View.OnTouchListener {

    final RearChannelRenameFragment fragment;

    NameFieldTouchListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            new ShowKeyboardRunnable(fragment).run();
        }
        return false;
    }
}
