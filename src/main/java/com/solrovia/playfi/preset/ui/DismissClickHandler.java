/*
 * Click listener for a dialog button that, whichever button was pressed, sends the user into the
 * fragment's sign-in flow by calling startSignIn.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class DismissClickHandler implements DialogInterface.OnClickListener {

    final AbstractPresetFragment fragment;

    DismissClickHandler(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignIn();
    }
}
