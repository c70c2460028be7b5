package com.solrovia.playfi.alexa.ui;

import android.view.View;

/**
 * Click on button1 of the Alexa screen: sets up a new speaker.
 */
class SetupNewDeviceClickListener implements View.OnClickListener {

    private final AlexaFragment_ViewBinding binding;
    private final AlexaFragment target;

    SetupNewDeviceClickListener(AlexaFragment_ViewBinding binding, AlexaFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onSetupNewDeviceClicked();
    }
}
