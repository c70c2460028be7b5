/*
 * Turns a finger lift on the header image into a speaker setup. The touch point is made relative
 * to the padded content area, and the fragment samples a color there to get an index. That index
 * is mapped to a speaker type, and setup is launched for that type with its assigned distance.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.MotionEvent;
import android.view.View;

import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * Listens for user touches on header image to start setup of the touched speaker type
 */

class HeaderImageTouchListener implements View.OnTouchListener {

    final SpeakerSlotListFragment fragment;

    HeaderImageTouchListener(SpeakerSlotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Subtracting padding makes the point and the bounds check both refer to the content
            // box. For example, a tap at x=110 with 10 px left padding becomes x=100.
            int x = (int) event.getX() - v.getPaddingLeft();
            int y = (int) event.getY() - v.getPaddingTop();
            int width = v.getWidth() - (v.getPaddingLeft() + v.getPaddingRight());
            int height = v.getHeight() - (v.getPaddingTop() + v.getPaddingBottom());
            if (x >= 0 && x < width && y >= 0 && y < height) {
                int index = fragment.samplePressedColor(v, x, y);
                SpeakerType type = fragment.getSpeakerTypeAt(index);
                // A null type means the sampled point matched no speaker, so the touch does
                // nothing.
                if (type != null) {
                    fragment.launchSpeakerSetup(type, fragment.assignedDistances.get(type));
                }
            }
        }

        // Returns true for every action, including ACTION_DOWN, so the view keeps receiving the
        // gesture through to ACTION_UP.
        return true;
    }
}
