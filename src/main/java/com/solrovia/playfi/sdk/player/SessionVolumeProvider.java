/*
 * Turns the media session's volume requests into controller volume calls and writes each new level
 * back into the provider; a key step is clamped and then goes through the same absolute setter.
 */
package com.solrovia.playfi.sdk.player;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Lets the phone's volume keys set the volume of a speaker session that the media session shows.
 */
class SessionVolumeProvider extends VolumeProviderCompat {

    private final PlayFiPlayer player;
    private final PlayFiController controller;
    private final String sessionId;

    SessionVolumeProvider(PlayFiPlayer player, int volumeControl, int maxVolume, int currentVolume,
            PlayFiController controller, String sessionId) {
        super(volumeControl, maxVolume, currentVolume);
        this.player = player;
        this.controller = controller;
        this.sessionId = sessionId;
    }

    @Override
    public void onSetVolumeTo(int volume) {
        controller.setVolume(volume);
        setCurrentVolume(volume);
    }

    @Override
    public void onAdjustVolume(int direction) {
        // The direction is added to the current level and clamped to 0..max: with max 100, 99 plus
        // 1 gives 100, and 100 plus 1 stays 100.
        onSetVolumeTo(Math.max(0, Math.min(getMaxVolume(), getCurrentVolume() + direction)));
    }
}
