/*
 * Lists the seven states of the speaker view, from launching a speaker or group through to preset
 * playback setup.
 */
package com.solrovia.playfi.speaker;

public enum SpeakerViewState {

    LAUNCH_A_SPEAKER_OR_GROUP,
    CONNECTED_OR_CONNECTING_SELECT_MUSIC,
    CONNECTED_SPEAKER_CONTROL,
    CONNECTED_SPEAKER_EDIT,
    SWITCH_DEVICE,
    CONNECTED_OR_CONNECTING_SWITCH_DEVICE,
    PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS
}
