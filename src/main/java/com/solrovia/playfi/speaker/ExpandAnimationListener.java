/*
 * Grows a view's height linearly from zero to targetHeight while a ValueAnimator runs. On reaching
 * the target it switches the height to WRAP_CONTENT, notifies the speaker view, shows the module
 * and records state 0.
 */
package com.solrovia.playfi.speaker;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLog;

class ExpandAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseModule owner;
    final int targetHeight;
    final View view;

    ExpandAnimationListener(BaseModule baseModule, int targetHeight, View view) {
        owner = baseModule;
        this.targetHeight = targetHeight;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Example: targetHeight 400 at fraction 0.5 gives 200. The cast truncates, so fraction
        // 0.999 gives 399 and only fraction 1 yields 400.
        int desiredHeight = (int) (animator.getAnimatedFraction() * targetHeight);
        AppLog.verbose("ModularUI - AbsModule", owner.getModuleTag() + " ExpandCollapse - expand - targetHeight - " + targetHeight + ", desiredHeight - " + desiredHeight);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = desiredHeight;
        view.setLayoutParams(layoutParams);

        if (desiredHeight == targetHeight) {
            // After the animation, WRAP_CONTENT lets the view follow its content instead of
            // staying fixed at the animated target height.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);

            owner.speakerView.onModuleExpanded(owner.getModuleTag());
            owner.onShow();
            owner.setExpandCollapseState(0);
        }
    }
}
