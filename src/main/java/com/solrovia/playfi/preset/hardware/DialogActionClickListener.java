/*
 * Dialog button handler that starts sign-in on the stored HardwarePresetFragment, whatever button
 * index is passed.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class DialogActionClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetSelectFragment fragment;

    DialogActionClickListener(HardwarePresetSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startSignIn();
    }
}
