/*
 * Copies updated device names from an observed source into the stereo settings fragment and
 * refreshes its list.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import androidx.lifecycle.Observer;

class StringArrayObserver implements Observer<String[]> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    StringArrayObserver(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String[] updatedDeviceNames) {
        // set array of strings only if it's not null
        if (updatedDeviceNames != null) {
            fragment.deviceNames = updatedDeviceNames;
        }

        // The refresh happens even for null, which reuses the previous names.
        fragment.refreshItems();
    }
}
