/*
 * Handles a button press on the alert shown by AlertDialogFragment, choosing the action from
 * owner.alertType and not from the button pressed. Renew-subscription, logout and general-error
 * alerts each send one local broadcast. The create-playlist alert reads the typed name from the
 * dialog and starts AddToPlaylistTask with the owner's commonId and contextMenuType. The dialog is
 * then dismissed and owner.dialog is cleared.
 */
package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.tasks.AddToPlaylistTask;

/**
 * Listener for handling button click events.
 */
class AlertDialogClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment owner;

    AlertDialogClickListener(AlertDialogFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        final Intent intent = new Intent();
        switch (owner.alertType) {
            case RENEW_SUBSCRIPTION:
                intent.setAction("com.solrovia.playfi.juke.renew_subscription");
                owner.broadcastManager.sendBroadcast(intent);
                break;
            case LOGOUT:
                intent.setAction("com.solrovia.playfi.juke.log_out");
                owner.broadcastManager.sendBroadcast(intent);
                break;
            case GENERAL_ERROR:
                final Intent mainMenuIntent = new Intent("com.solrovia.playfi.juke.navigate_back_to_main_menu");
                owner.broadcastManager.sendBroadcast(mainMenuIntent);
                break;
            case CREATE_NEW_PLAYLIST:
                // get the relevant EditText instance from the Dialog using the id key
                EditText editText = (EditText) owner.dialog.findViewById(R.id.edittext);

                if (editText != null) {
                    // get the playlist name
                    String playlistName = editText.getText().toString();
                    AppLog.log("AlertDialogFragment", "createNewPlaylistDialog - playlist name: \"" + playlistName + "\"");
                    // check input; an empty/whitespace input should be silently handled
                    if (org.apache.commons.lang3.StringUtils.isBlank(playlistName)) {
                        // Returning here skips the explicit dismiss and leaves owner.dialog set.
                        return;
                    }
                    // Passes true instead of an existing playlist's ID with false, which is what
                    // AddToPlaylistDialogFragment passes.
                    new AddToPlaylistTask(playlistName, "", owner.commonId, true, owner.contextMenuType, owner.broadcastManager).execute();
                }
                break;
        }
        dialog.dismiss();
        // Cleared after dismissing, so the owner no longer holds the closed dialog.
        owner.dialog = null;
    }
}
