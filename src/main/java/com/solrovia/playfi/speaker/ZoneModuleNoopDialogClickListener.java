/*
 * Dialog click handler whose body is empty, so a press does nothing beyond the dialog's own
 * behavior.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneModuleNoopDialogClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleNoopDialogClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

}
