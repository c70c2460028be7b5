/*
 * Fades a module's stroke in by scaling 255 times the given alpha by the animation fraction. On
 * the final frame it clears expandAnimator and marks the module in focus.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;

class FadeInAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseModule owner;
    final float alpha;

    FadeInAnimationListener(BaseModule baseModule, float alpha) {
        owner = baseModule;
        this.alpha = alpha;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // Example: alpha 0.8 at fraction 0.5 gives 102, and at fraction 1 gives 204.
        float desiredAlpha = 255f * alpha * fraction;

        owner.applyStrokeAlpha((int) desiredAlpha);
        if (fraction == 1.0F) {
            owner.expandAnimator = null;
            owner.inFocus = true;
        }
    }
}
