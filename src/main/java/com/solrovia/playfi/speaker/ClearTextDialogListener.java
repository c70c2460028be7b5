/*
 * Dialog button handler that sets the zone module's saved preset module id to an empty string,
 * whichever button was pressed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class ClearTextDialogListener implements DialogInterface.OnClickListener {
    final ZoneModule host;

    ClearTextDialogListener(ZoneModule zoneModule) {
        this.host = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.setSavedPresetModuleId("");
    }
}
