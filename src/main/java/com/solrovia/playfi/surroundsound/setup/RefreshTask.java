/*
 * Drives the header animation. Each run cross-fades every supported speaker drawable that is a
 * TransitionDrawable over 1000 ms, alternating direction, then reposts itself on the header image
 * one second later. Drawables of any other type are left alone.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * Flips the transition of each speaker drawable every second to animate the header image
 */

class RefreshTask implements Runnable {

    final SpeakerSlotListFragment fragment;

    RefreshTask(SpeakerSlotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The header image tag holds the direction flag. It must already be a Boolean before the
        // first run, because a null tag throws when it is unboxed in the if.
        Boolean state = (Boolean)fragment.headerImage.getTag();

        if (state) {
            for (SpeakerType type : fragment.supportedTypes) {
                Drawable drawable = fragment.speakerDrawables.get(type);
                if (drawable instanceof TransitionDrawable) {
                    ((TransitionDrawable)drawable).reverseTransition(1000);
                }
            }
        } else{
            for (SpeakerType type : fragment.supportedTypes) {
                Drawable drawable = fragment.speakerDrawables.get(type);
                if (drawable instanceof TransitionDrawable) {
                    ((TransitionDrawable)drawable).startTransition(1000);
                }
            }

        }
        // Flipping the flag makes the next run go the other way, so the speakers fade forward and
        // back on alternate seconds.
        fragment.headerImage.setTag(!state);
        // The task keeps looping until it is removed from headerImage's callbacks, as
        // DoneClickListener does.
        fragment.headerImage.postDelayed(this, 1000);
    }
}
