/*
 * Confirms a media server switch from the selection dialog by stopping playback in the current
 * zone and then selecting the chosen server through the fragment.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.dlna.MediaServer;

/**
 * Handles the user's choice to switch media servers.
 *
 */
class ServerSwitchClickListener implements DialogInterface.OnClickListener {
    final ServerSelectionFragment fragment;
    final MediaServer server;

    ServerSwitchClickListener(ServerSelectionFragment fragment, MediaServer server) {
        this.fragment = fragment;
        this.server = server;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Playback stops before the selection broadcast goes out; the pressed button is not
        // checked.
        fragment.dlnaManager.stopPlayback(ApplicationSingleton.getInstance().getCurrentZone());
        fragment.selectServer(server);
    }
}
