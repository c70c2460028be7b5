package com.solrovia.playfi.sdk.siriusxm;

/**
 * What is being buffered before playback starts.
 */
public enum SiriusXMBufferType {
    CHANNEL_BUFFER,
    EPISODE
}
