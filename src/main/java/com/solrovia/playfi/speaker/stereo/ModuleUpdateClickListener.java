/*
 * Dialog button handler that picks one of three screens and asks for it with a local broadcast
 * through the owner's broadcast manager.
 */
package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * {@link DialogInterface.OnClickListener} implementation to handle module update requests.
 */
class ModuleUpdateClickListener implements DialogInterface.OnClickListener {
    final StereoSelectDeviceFragment owner;

    ModuleUpdateClickListener(StereoSelectDeviceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked in order: an uninitialized stereo controller pops back to ModuleFragment before
        // any update check runs; otherwise an available update opens the update-available screen,
        // and with none the device-software screen is requested.
        if(!owner.stereoController.isInitialized()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
            owner.getBroadcastManager().sendBroadcast(i);
        } else if(owner.updateManager.isUpdateAvailable()) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            owner.getBroadcastManager().sendBroadcast(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
            owner.getBroadcastManager().sendBroadcast(i);
        }
    }
}
