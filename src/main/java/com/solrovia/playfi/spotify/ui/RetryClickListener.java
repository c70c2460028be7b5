/*
 * Reacts to a dialog button press by calling deleteGroup on the owning SpotifyGroupFragment for
 * the group fixed at construction, the same action as the cancel listener.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ServiceGroup;

class RetryClickListener implements DialogInterface.OnClickListener {

    final SpotifyGroupFragment owner;
    final ServiceGroup group;

    RetryClickListener(SpotifyGroupFragment owner, ServiceGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteGroup(group);
    }
}
