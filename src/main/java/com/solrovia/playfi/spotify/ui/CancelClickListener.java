package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.MusicSource;

/**
 * Dialog button listener bound to one group; the owner and group are fixed at construction.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final SpotifyGroupFragment owner;
    final MusicSource group;

    CancelClickListener(SpotifyGroupFragment owner, MusicSource group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.negotiateGroup(group);
    }
}
