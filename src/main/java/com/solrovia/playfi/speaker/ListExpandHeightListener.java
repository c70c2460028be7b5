/*
 * Animates the height of the module's list mask linearly from startHeight to endHeight. At the end
 * height it shows the static list and hides the mask again, so the mask is visible only during the
 * transition.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLog;

class ListExpandHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseModule owner;
    final int startHeight;
    final int endHeight;

    ListExpandHeightListener(BaseModule baseModule, int start, int end) {
        owner = baseModule;
        startHeight = start;
        endHeight = end;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Also works when shrinking: start 300, end 200 and fraction 0.5 give 300 + (int) -50 =
        // 250.
        int desiredHeight = startHeight + (int) (animator.getAnimatedFraction() * (endHeight - startHeight));
        AppLog.debug("ModularUI - AbsModule", owner.getModuleTag() + " runListHeightChangeAnimation - targetHeight - " + endHeight + ", desiredHeight - " + desiredHeight);
        ViewGroup.LayoutParams layoutParams = owner.listAnimationMask.getLayoutParams();
        layoutParams.height = desiredHeight;
        owner.listAnimationMask.setLayoutParams(layoutParams);
        // The cast truncates toward zero, so intermediate heights stay short of endHeight in
        // either direction and this block runs only on the final frame.
        if (desiredHeight == endHeight) {
            owner.setStaticListVisibility(View.VISIBLE);
            owner.listAnimationMask.setVisibility(View.GONE);
        }
    }
}
