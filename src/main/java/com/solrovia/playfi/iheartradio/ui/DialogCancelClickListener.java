/*
 * Handles the cancel click of a playlist dialog: it resets the DialogType's playlistName to an
 * empty string, notifies it through onPlaylistDialogCancelled, and then dismisses the dialog.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;

/**
 * A click listener for a dialog's cancel button.
 */
class DialogCancelClickListener implements DialogInterface.OnClickListener {

    // <editor-fold desc="Members">

    final DialogType activity;

    // </editor-fold>

    // <editor-fold desc="Listener">

    DialogCancelClickListener(DialogType act) {
        activity = act;
    }

    /**
     * To respond to user's click event.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.playlistName = "";

        activity.onPlaylistDialogCancelled();
        dialog.dismiss();
    }

    // </editor-fold>
}
