/*
 * How far the player controls a Juke radio.
 */
package com.solrovia.playfi.sdk.juke;

public enum AccessLevel {
    NONE,
    BASIC
}
