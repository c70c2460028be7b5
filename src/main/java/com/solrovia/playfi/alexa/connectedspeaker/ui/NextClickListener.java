/*
 * Turns a view click into a call on the splash screen fragment given at construction; the clicked
 * view is never looked at.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

/**
 * Click on button1 of the connected-speaker splash screen: starts the sign-in.
 */
class NextClickListener implements View.OnClickListener {

    private final AlexaConnectedSpeakerSplashScreenFragment_ViewBinding binding;
    private final AlexaConnectedSpeakerSplashScreenFragment target;

    NextClickListener(AlexaConnectedSpeakerSplashScreenFragment_ViewBinding binding, AlexaConnectedSpeakerSplashScreenFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Every click goes straight to the fragment's nextButton, whichever view fired it, so the
        // listener works the same on any view it is attached to.
        target.nextButton();
    }
}
