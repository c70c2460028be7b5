/*
 * Turns a view click into a call on the test fragment given at construction; the clicked view is
 * never looked at.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

/**
 * Click on button1 of the test screen: signs in with Amazon.
 */
class OnAuthorizeClickListener implements View.OnClickListener {

    private final AlexaConnectedSpeakerTestFragment_ViewBinding binding;
    private final AlexaConnectedSpeakerTestFragment target;

    OnAuthorizeClickListener(AlexaConnectedSpeakerTestFragment_ViewBinding binding, AlexaConnectedSpeakerTestFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Every click goes straight to the fragment's onAuthorize, whichever view fired it, so the
        // listener works the same on any view it is attached to.
        target.onAuthorize();
    }
}
