/*
 * Blinks every TransitionDrawable among the host's speaker drawables once per second, using the
 * Boolean tag on host.setupImage to remember which direction the last transition went.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.solrovia.playfi.surroundsound.SpeakerType;

class TransitionToggler implements Runnable {

    final SurroundSetupProgressFragment host;

    TransitionToggler(final SurroundSetupProgressFragment host) {
        this.host = host;
    }

    @Override
    public void run() {

        // The tag must already hold a Boolean before the first run; a null tag would fail on
        // unboxing.
        Boolean hidden = (Boolean) host.setupImage
                .getTag();

        if (hidden) {
            for (SpeakerType speaker : host.speakers) {
                Drawable d = host.speakerDrawables.get(speaker);

                if (d instanceof TransitionDrawable) {
                    TransitionDrawable transition = (TransitionDrawable) d;
                    // Each transition lasts 1000 ms, matching the repost delay, so one fade ends
                    // as the next begins; drawables that are not TransitionDrawable are skipped.
                    transition.reverseTransition(1000);
                }
            }
        } else {
            for (SpeakerType speaker : host.speakers) {
                Drawable d = host.speakerDrawables.get(speaker);

                if (d instanceof TransitionDrawable) {
                    TransitionDrawable transition = (TransitionDrawable) d;
                    transition.startTransition(1000);
                }
            }
        }

        // Flipping the tag makes the next run go the other way.
        host.setupImage
                .setTag(!hidden);
        host.setupImage.postDelayed(this, 1000);
    }
}
