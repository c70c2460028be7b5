package com.solrovia.playfi.sdk.siriusxm;

/**
 * Whether SiriusXM plays a live channel, an on-demand episode, or nothing.
 */
public enum SiriusXMPlaybackState {
    NONE,
    LIVE,
    ON_DEMAND
}
