/*
 * Three actions: tune in, passive and tune out.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * ConsumeEventAction values.
 */
public enum ConsumeEventAction {
    TUNE_IN, PASSIVE, TUNE_OUT
}
