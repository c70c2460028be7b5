package com.solrovia.playfi.sdk.iheartradio;

/**
 * A thumbs vote on a track.
 */
public enum VoteType {
    THUMBS_UP, THUMBS_DOWN, RESET
}
