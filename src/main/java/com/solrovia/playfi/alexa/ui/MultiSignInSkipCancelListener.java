package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * A cancelled skip confirmation of AlexaMultiSignInFragment closes and leaves the sign-in screen as it was.
 */
class MultiSignInSkipCancelListener implements DialogInterface.OnCancelListener {

    private final AlexaMultiSignInFragment fragment;

    MultiSignInSkipCancelListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
