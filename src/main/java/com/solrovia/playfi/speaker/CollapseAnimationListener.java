/*
 * Shrinks a view's height linearly from sourceHeight to zero as a ValueAnimator runs. On reaching
 * zero it tells the speaker view, hides the module and records state 1, where the expand listener
 * records 0.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLog;

class CollapseAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseModule owner;
    final int sourceHeight;
    final View view;

    CollapseAnimationListener(BaseModule baseModule, int sourceHeight, View view) {
        owner = baseModule;
        this.sourceHeight = sourceHeight;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Example: sourceHeight 400 at fraction 0.25 gives 400 - 100 = 300, and fraction 1 gives
        // 0.
        int desiredHeight = sourceHeight - (int) (animator.getAnimatedFraction() * (float) sourceHeight);
        AppLog.verbose("ModularUI - AbsModule", owner.getModuleTag() + " ExpandCollapse - collapse - sourceHeight - " + sourceHeight + ", desiredHeight - " + desiredHeight);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = desiredHeight;
        view.setLayoutParams(layoutParams);

        // Completion is detected by height, not by fraction, so a sourceHeight of 0 completes on
        // the first frame.
        if (desiredHeight == 0) {
            owner.speakerView.onModuleCollapsed(owner.getModuleTag());
            owner.onHide();
            owner.setExpandCollapseState(1);
        }
    }
}
