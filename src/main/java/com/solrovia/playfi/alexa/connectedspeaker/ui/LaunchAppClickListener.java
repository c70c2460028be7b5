/*
 * Turns a view click into a call on the skill fragment given at construction; the clicked view is
 * never looked at.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

/**
 * Click on button1 of the skill screens: opens the Alexa app.
 */
class LaunchAppClickListener implements View.OnClickListener {

    private final AbsAlexaConnectedSpeakerSkillFragment_ViewBinding binding;
    private final AbsAlexaConnectedSpeakerSkillFragment target;

    LaunchAppClickListener(AbsAlexaConnectedSpeakerSkillFragment_ViewBinding binding, AbsAlexaConnectedSpeakerSkillFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Every click goes straight to the fragment's launchAlexaAppButton, whichever view fired
        // it, so the listener works the same on any view it is attached to.
        target.launchAlexaAppButton();
    }
}
