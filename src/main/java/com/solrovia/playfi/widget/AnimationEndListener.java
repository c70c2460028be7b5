/*
 * Animator listener that sets the given fragment's overlayAnimating field back to false once an
 * animation it is attached to ends.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the fragment's animating flag once the animation ends.
 */
class AnimationEndListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment target;

    AnimationEndListener(AbstractNowPlayingFragment target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Runs after the adapter's default handling; a cancelled animation also reaches
        // onAnimationEnd and clears the flag.
        target.overlayAnimating = false;
    }
}
