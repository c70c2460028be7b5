package com.solrovia.playfi.surroundsound.delete;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Pulses the speakers of the set being deleted every 1000 ms: their transitions reverse when the
 * image's Boolean tag is true and start otherwise; the tag is inverted and the runnable reposts
 * itself until the fragment removes it.
 */
class AnimationRunnable implements Runnable {
    final RearChannelDeleteFragment fragment;

    AnimationRunnable(RearChannelDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean forward = Boolean.TRUE.equals(fragment.setupImage.getTag());
        for (Drawable d : fragment.speakerDrawables.values()) {
            if (d instanceof TransitionDrawable) {
                if (forward) {
                    ((TransitionDrawable) d).reverseTransition(1000);
                } else {
                    ((TransitionDrawable) d).startTransition(1000);
                }
            }
        }
        fragment.setupImage.setTag(!forward);
        fragment.setupImage.postDelayed(this, 1000L);
    }
}
