package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * When the remove-registration dialog closes, the settings list is built again from the current state.
 */
class RemoveRegistrationListener implements DialogInterface.OnDismissListener {

    private final AlexaSettingsFragment fragment;

    RemoveRegistrationListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.updateItems();
    }
}
