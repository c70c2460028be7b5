package com.solrovia.playfi.spotify.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the name field focuses it and opens the keyboard; the field still handles the touch.
 */
class GroupNameTouchListener implements View.OnTouchListener {

    final RenameGroupFragment fragment;

    GroupNameTouchListener(RenameGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            new GroupNameFocusRunnable(fragment).run();
        }
        return false;
    }
}
