/*
 * Dialog button handler whose click does nothing, for a button that needs a listener but no action
 * of its own.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    DismissDialogListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // nothing to do
    }
}
