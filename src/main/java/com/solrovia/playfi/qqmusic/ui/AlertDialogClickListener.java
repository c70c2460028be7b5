/*
 * Handles the positive button of the dialog that AlertDialogFragment builds, picking an action
 * from the fragment's task. A logout choice and a sign-in choice each become a local broadcast
 * sent through the fragment's broadcast manager. Removing a favorite instead calls the context
 * menu from QQMusicUiHelper directly. After any task, including an unmatched one, the dialog is
 * dismissed and the fragment's alertDialog field is cleared.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.DialogInterface;
import android.content.Intent;

class AlertDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The task, the arguments and localBroadcastManager are all read from this fragment at click
     * time, so it must already be attached and created when the button is pressed.
     */
    final AlertDialogFragment dialog;

    AlertDialogClickListener(AlertDialogFragment alertDialogFragment) { dialog = alertDialogFragment; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The task comes from the fragment arguments read in the fragment's onCreate.
        switch (dialog.task) {
            case LOGOUT:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qqmusic.log_out");
                dialog.localBroadcastManager.sendBroadcast(intent);
                break;
            case SIGNIN:
                // Each of the three track extras is copied only when its value is non-null, so a
                // receiver finds an extra only if the dialog was given one.
                intent = new Intent();
                // Carry the track details over to the sign-in
                if (dialog.getArguments() != null) {
                    if (dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_name") != null) {
                        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_name", dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_name"));
                    }
                    if (dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_id") != null) {
                        intent.putExtra("com.solrovia.playfi.qqmusic.extra.track_id", dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_id"));
                    }
                    if (dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.context_menu_title") != null) {
                        intent.putExtra("com.solrovia.playfi.qqmusic.extra.context_menu_title", dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.context_menu_title"));
                    }
                }
                intent.setAction("com.solrovia.playfi.qqmusic.my_music_fragment");
                dialog.localBroadcastManager.sendBroadcast(intent);
                break;
            case REMOVE_FROM_FAVORITE:
                // Checks to make sure the bundle has all fields before continuing
                if (dialog.getArguments() != null && dialog.getArguments().containsKey("com.solrovia.playfi.qqmusic.extra.track_id") &&
                        dialog.getArguments().containsKey("com.solrovia.playfi.qqmusic.extra.track_name") && dialog.getArguments().containsKey
                        ("com.solrovia.playfi.qqmusic.extra.context_menu_title")) {
                    // containsKey is also true for a key mapped to null, so the strings passed to
                    // updateFavorite can still be null here.
                    QQMusicUiHelper.getInstance().getContextMenu(dialog.getActivity()).updateFavorite(dialog.getArguments().getString("com.solrovia.playfi.qqmusic" +
                                    ".extra.track_id"),
                            dialog.getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_name"), dialog.getArguments()
                                    .getString("com.solrovia.playfi.qqmusic.extra.context_menu_title"));
                }
                break;
            default:
                break;
        }
        // Dismissal runs for every task, so the dialog closes even when the favorite check above
        // fails.
        dialogInterface.dismiss();
        // This clears the fragment's reference to the dialog it built in onCreateDialog.
        dialog.alertDialog = null;
    }
}
