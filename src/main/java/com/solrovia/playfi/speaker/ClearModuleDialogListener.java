/*
 * Dialog button handler that only clears the fragment's stored discovery dialog reference,
 * whichever button was pressed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ClearModuleDialogListener implements DialogInterface.OnClickListener {
    final ModuleFragment fragment;

    ClearModuleDialogListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mDiscoveryDialog = null;
    }
}
