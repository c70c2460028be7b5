/*
 * Drives the closing of SavePresetDialogFragment from its transition. A finished transition sets
 * transitionEnded and posts a dismiss check one second later on rootView, while a cancel or pause
 * checks right away.
 */
package com.solrovia.playfi.preset.ui;

import androidx.transition.Transition;

class SaveDialogTransitionListener implements Transition.TransitionListener {
    final SavePresetDialogFragment fragment;

    SaveDialogTransitionListener(SavePresetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        this.fragment.transitionEnded = true;
        // The flag is set before posting so the delayed DismissTransitionRunnable sees it when it
        // runs.
        this.fragment.mRootView.postDelayed(new DismissTransitionRunnable(this), 1000L);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        this.fragment.dismissIfTransitionEnded();
    }

    @Override
    public void onTransitionPause(Transition transition) {
        this.fragment.dismissIfTransitionEnded();
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
