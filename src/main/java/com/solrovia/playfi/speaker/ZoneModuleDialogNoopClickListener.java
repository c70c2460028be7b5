/*
 * Dialog click handler with an empty body; the button triggers no action of its own.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ZoneModuleDialogNoopClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleDialogNoopClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

}
