/*
 * Deprecated set of six input-source constants; the enum attaches no data or behaviour to them.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public enum InputSource2 {
    LINE_IN,
    PLAY_FI,
    CRITICAL_LISTENING,
    UPDATE,
    REAR_CHANNEL,
    TV_MULTIROOM
}
