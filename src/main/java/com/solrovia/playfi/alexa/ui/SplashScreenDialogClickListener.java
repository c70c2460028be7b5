/*
 * Dialog button listener whose every click, whichever button, calls skipAlexaSetup3 on the given
 * splash screen fragment.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;

class SplashScreenDialogClickListener implements DialogInterface.OnClickListener {

    final AlexaSplashScreenFragment fragment;

    SplashScreenDialogClickListener(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.skipAlexaSetup3();
    }

}
