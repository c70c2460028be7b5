/*
 * Done-button handler for choosing speakers for a Spotify group: it reads the owner's
 * numberOfCheckedDevices and, depending on the count, shows a toast, a single-speaker warning or
 * starts the owner's loader.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

/**
 * OnClickListener implementation for the done button on SpotifyGroupSelectDeviceFragment.
 */
class DoneButtonListener implements View.OnClickListener{

    final SpotifyGroupSelectDeviceFragment owner;

    DoneButtonListener(SpotifyGroupSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AppLog.d(this.owner.LOG_TAG, "done button clicked with device count: " + this.owner.numberOfCheckedDevices);

        // Disallow check count of 0
        if (this.owner.numberOfCheckedDevices <= 0) {
            // A count of zero or less lands here; nothing else happens, so the user stays on the
            // selection screen.
            Toast.makeText(this.owner.getActivity().getApplicationContext(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
        }
        // Display a warning about groups with a single device
        else if (this.owner.numberOfCheckedDevices == 1) {
            // Exactly one speaker shows the warning first; if the user confirms,
            // GroupWarningYesListener calls startLoader, so a single speaker can still proceed.
            this.owner.showGroupWarningDialog();
        }
        // Otherwise start the loader
        else {
            // Two or more speakers, for example 3, go straight to startLoader without a prompt.
            this.owner.startLoader();
        }
    }

}
