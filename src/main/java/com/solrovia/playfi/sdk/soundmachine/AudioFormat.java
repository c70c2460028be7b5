package com.solrovia.playfi.sdk.soundmachine;

/**
 * The format of the stream that plays.
 */
enum AudioFormat {
    MP3,
    OGG
}
