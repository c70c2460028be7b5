/*
 * Fades the stroke from 255 times alpha down to zero as the animation runs. On the final frame it
 * clears collapseAnimator and marks the module out of focus.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;

class FadeOutAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseModule owner;
    final float alpha;

    FadeOutAnimationListener(BaseModule baseModule, float alpha) {
        owner = baseModule;
        this.alpha = alpha;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // Example: alpha 0.8 at fraction 0.25 gives 255 * 0.8 * 0.75 = 153.
        float desiredAlpha = 255f * alpha * (1f - fraction);

        owner.applyStrokeAlpha((int) desiredAlpha);
        if (fraction == 1.0F) {
            owner.collapseAnimator = null;
            owner.inFocus = false;
        }
    }
}
