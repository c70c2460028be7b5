/*
 * Dialog button handler that takes the user back to the owner's save-group dialog by calling
 * showSaveGroupDialog.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneModuleDialogBackClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleDialogBackClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.showSaveGroupDialog();
    }

}
