/*
 * A surround dialog that the user cancels (back key or a touch outside) is forgotten, so its
 * fragment saves no dialog to show again after a restore.
 */
package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnCancelListener {

    final AbsSurroundDialogFragment fragment;

    DialogCloseListener(AbsSurroundDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (fragment.activeDialog == dialog) {
            fragment.activeDialog = null;
        }
    }
}
