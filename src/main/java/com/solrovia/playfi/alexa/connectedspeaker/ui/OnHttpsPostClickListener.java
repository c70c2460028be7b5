package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

/**
 * Click on button2 of the test screen: sends the test request to the Alexa cloud.
 */
class OnHttpsPostClickListener implements View.OnClickListener {

    private final AlexaConnectedSpeakerTestFragment_ViewBinding binding;
    private final AlexaConnectedSpeakerTestFragment target;

    OnHttpsPostClickListener(AlexaConnectedSpeakerTestFragment_ViewBinding binding, AlexaConnectedSpeakerTestFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onHttpsPost();
    }
}
