package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 * <p>
 * Resets the selection of the {@link ZoneModule} and clears its group name when the dialog button is clicked.
 */
class ResetGroupNameDialogListener implements DialogInterface.OnClickListener {
    final ZoneModule screen;

    ResetGroupNameDialogListener(ZoneModule zoneModule) {
        this.screen = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selection is reset first, then the group name is cleared to an empty string, not
        // null.
        screen.resetSelection();
        screen.setSavedPresetModuleId("");
    }
}
