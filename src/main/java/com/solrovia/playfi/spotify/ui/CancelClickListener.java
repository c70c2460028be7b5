/*
 * Reacts to a dialog button press by asking the owning SpotifyGroupFragment to delete the given
 * service group. The group is fixed when the listener is built.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ServiceGroup;

class CancelClickListener implements DialogInterface.OnClickListener {

    final SpotifyGroupFragment owner;
    final ServiceGroup group;

    CancelClickListener(SpotifyGroupFragment owner, ServiceGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteGroup(group);
    }
}
