/*
 * Makes a click on the attached dialog skip Alexa setup on the multi sign-in fragment; the pressed
 * button is never checked.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener for the multi sign-in screen.
 */
class MultiSignInDialogListener implements DialogInterface.OnClickListener {
    final AlexaMultiSignInFragment fragment;

    MultiSignInDialogListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.skipAlexaSetup2();
    }
}
