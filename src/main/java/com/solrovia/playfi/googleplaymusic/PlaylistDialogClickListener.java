/*
 * Handles the buttons of the connection error dialog raised by the playlist tracks fragment. Only
 * the positive button acts: it casts the owner's getActivity() result to
 * GooglePlayPlaylistTracksListFragmentActivity and calls onConnectionErrorConfirmed on it.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * Click listener for dialogs.
 */
class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePlayPlaylistTracksListFragment owner;

    /**
     * Creates the listener.
     *
     * @param the_owner The calling fragment.
    */
    PlaylistDialogClickListener(GooglePlayPlaylistTracksListFragment the_owner) {
        owner = the_owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The cast throws ClassCastException if getActivity() returns any other type.
                GooglePlayPlaylistTracksListFragmentActivity gpmafa = (GooglePlayPlaylistTracksListFragmentActivity)owner.getActivity();
                gpmafa.onConnectionErrorConfirmed();
                break;

            // Neutral and negative clicks do nothing in this listener.
            case DialogInterface.BUTTON_NEUTRAL:
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
