package com.solrovia.playfi.linein.ui;

import android.view.View;

/**
 * Click listener that confirms the current speaker selection.
 */
class ConfirmSpeakerClickListener implements View.OnClickListener {

    /**
     * The fragment owner
     */
    final LineInSetupFragment owner;

    ConfirmSpeakerClickListener(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reads the owner's ids at click time, not when the listener was built.
        owner.confirmAndStart(owner.lastDeviceId, owner.pendingDeviceIds);
    }
}
