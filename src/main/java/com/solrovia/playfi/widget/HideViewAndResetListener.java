/*
 * When the animation ends, hides the owner's overlay holder and clears the owner's
 * overlayAnimating flag, so the owner can see the overlay animation has finished.
 */
package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewAndResetListener extends AnimatorListenerAdapter {

    final AbstractNowPlayingFragment owner;

    HideViewAndResetListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);
        owner.overlayHolder.setVisibility(View.INVISIBLE);
        owner.overlayAnimating = false;
    }
}
