/*
 * Dialog click handler with an empty body, so a button press does nothing beyond what the dialog
 * itself does.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ModuleFragmentNoopDialogClickListener implements DialogInterface.OnClickListener {

    final ModuleFragment fragment;

    ModuleFragmentNoopDialogClickListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
