package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

/**
 * A cancelled skip confirmation of AlexaSplashScreenFragment closes and leaves the sign-in screen as it was.
 */
class SplashSkipCancelListener implements DialogInterface.OnCancelListener {

    private final AlexaSplashScreenFragment fragment;

    SplashSkipCancelListener(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
