/*
 * Watches a Boolean signal and starts the next setup stage on the instructions activity through
 * launchCapricaSetup() when the value is true.
 */
package com.solrovia.playfi.setup.ui;

import androidx.lifecycle.Observer;

/*package*/ class SetupFinishObserver implements Observer<Boolean> {

    //reference to SetupInstructionsActivity
    final SetupInstructionsActivity activity;

    /*package*/ SetupFinishObserver(SetupInstructionsActivity setupInstructionsActivity) {
        activity = setupInstructionsActivity;
    }

    @Override
    public void onChanged(Boolean aBoolean) {
        // A false value does nothing. The value is unboxed here, so a null emission would throw
        // NullPointerException.
        if (aBoolean){
            activity.launchCapricaSetup();
        }
    }
}
