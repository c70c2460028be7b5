package com.solrovia.playfi.sdk.iheartradio;

/**
 * Access level a playback policy grants.
 */
public enum AccessLevel {
    BASIC, PREMIUM
}
