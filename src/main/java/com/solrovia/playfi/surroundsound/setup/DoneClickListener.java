/*
 * When Done is clicked, stops the header animation loop and passes an intent to the fragment's
 * callbacks. For each supported speaker type, the intent carries its assigned device and distance
 * under that type's argument keys, plus the setup type, the rear-receiver flag and the rear device
 * count.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.surroundsound.SpeakerType;

import java.io.Serializable;

/**
 * Stops the header animation and passes the chosen devices and distances on to the setup progress screen
 */

class DoneClickListener implements View.OnClickListener {

    final SpeakerSlotListFragment fragment;

    DoneClickListener(SpeakerSlotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Removing refreshTask first ends the RefreshTask loop, which would otherwise keep
        // reposting itself every second.
        fragment.headerImage.removeCallbacks(fragment.refreshTask);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.setup_progress_fragment");
        for (SpeakerType type : fragment.supportedTypes) {
            // The cast to Serializable selects the Serializable overload of putExtra for the
            // device.
            intent.putExtra(SpeakerSlotListFragment.deviceArgKeys.get(type), (Serializable)fragment.assignedDevices.get(type));
            intent.putExtra(SpeakerSlotListFragment.distanceArgKeys.get(type), fragment.assignedDistances.get(type));
        }
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", fragment.getSetupType());
        intent.putExtra("RearReceiverDevice", fragment.hasRearReceiver());
        intent.putExtra("RearDeviceCount", fragment.getRearDeviceCount());
        fragment.getNavigator().navigate(intent);
    }

}
