package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * When the sign-out dialog closes, the settings list is built again from the current state.
 */
class SignOutListener implements DialogInterface.OnDismissListener {

    private final AlexaSettingsFragment fragment;

    SignOutListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.updateItems();
    }
}
