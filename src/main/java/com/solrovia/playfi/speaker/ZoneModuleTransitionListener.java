/*
 * Tracks the owner's transition with the animationRunning flag, which is set on start and cleared
 * on end or cancel. Only a completed transition refreshes the owner's views. Pause and resume
 * leave the flag unchanged.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;
import androidx.transition.Transition;

class ZoneModuleTransitionListener implements Transition.TransitionListener {

    final ZoneModule owner;

    ZoneModuleTransitionListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        AppLog.debug(owner.getModuleTag(), "transitionFadeChangeBounds - onTransitionStart");
        owner.animationRunning = true;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        AppLog.debug(owner.getModuleTag(), "transitionFadeChangeBounds - onTransitionEnd");
        // The flag is cleared before refreshViews runs, so any check of it during the refresh
        // reads false.
        owner.animationRunning = false;

        owner.refreshViews();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        AppLog.debug(owner.getModuleTag(), "transitionFadeChangeBounds - onTransitionCancel");
        // A cancelled transition clears the flag but does not refresh the views.
        owner.animationRunning = false;
    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }

}
