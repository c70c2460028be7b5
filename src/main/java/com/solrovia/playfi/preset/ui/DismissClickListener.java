/*
 * Dialog click listener that ignores which button fired and calls startSignIn on the owning preset
 * fragment every time.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final AbstractPresetFragment fragment;

    DismissClickListener(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.startSignIn();
    }
}
