package com.solrovia.playfi.sdk.vtuner;

/**
 * What a vTuner screen is opened for.
 */
public enum VtunerLaunchMode {
    BROWSE,
    PLAYABLE
}
