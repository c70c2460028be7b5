package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.controls.DeviceSettingsStore;

/**
 * <p>
 * Callback listeners for the volume of a speaker: volume changes and reading volume and limit.
 */
class SpeakerModuleCallbacks implements DeviceSettingsStore {

    final BaseModule module;

    SpeakerModuleCallbacks(BaseModule baseModule) {
        this.module = baseModule;
    }

    @Override
    public void setStatus(PlayFiDevice2 device, int value) {
        // Counts as user interaction before the volume is applied.
        module.onUserInteraction();
        module.onSpeakerVolumeChanged(device, value);
    }

    @Override
    public int getDefaultStatus(PlayFiDevice2 device) {
        // Limit and volume are read from the module each time they are asked for.
        return module.getDeviceLimit(device);
    }

    @Override
    public int getStatus(PlayFiDevice2 device) {
        return module.getDeviceVolume(device);
    }
}
