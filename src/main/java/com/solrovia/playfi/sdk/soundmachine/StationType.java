package com.solrovia.playfi.sdk.soundmachine;

/**
 * What playback metadata is asked for.
 */
enum StationType {
    PLAYLIST,
    SCHEDULE,
    MIX,
    SONG,
    MESSAGE
}
