/*
 * Answers the player's capability questions for SoundMachine with fixed values. It reports the
 * SoundMachine media source and true for pause, stop, skip forward and metadata. It keeps no
 * state, so one shared instance serves every caller.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for SoundMachine: pause, stop and skip forward.
 */
class SoundMachineAudioSource implements ZoneState {

    private static final SoundMachineAudioSource INSTANCE = new SoundMachineAudioSource();

    static SoundMachineAudioSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.SOUNDMACHINE_MEDIA;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsStop() {
        return true;
    }

    @Override
    public boolean supportsSkipForward() {
        return true;
    }

    @Override
    public boolean supportsMetadata() {
        return true;
    }
}
