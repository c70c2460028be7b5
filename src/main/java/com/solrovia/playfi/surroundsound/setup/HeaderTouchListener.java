/*
 * Consumes every touch on the list header of the surround distance and level screens, so a touch
 * on the header image or title is not taken by the list as a row click.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

public class HeaderTouchListener implements View.OnTouchListener {

    final Fragment fragment;

    public HeaderTouchListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
