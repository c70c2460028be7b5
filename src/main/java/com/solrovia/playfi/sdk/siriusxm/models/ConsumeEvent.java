/*
 * Three event kinds: start, update and end.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * ConsumeEvent values.
 */
public enum ConsumeEvent {
    START, UPDATE, END
}
