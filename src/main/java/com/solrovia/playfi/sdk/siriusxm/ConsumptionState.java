package com.solrovia.playfi.sdk.siriusxm;

/**
 * How much of an episode the user has heard.
 */
public enum ConsumptionState {
    NEVER_PLAYED,
    PARTIALLY_PLAYED,
    FULLY_PLAYED
}
