package com.solrovia.playfi.sdk.rhapsody;

/**
 * How much of the player a Rhapsody source lets the user control.
 */
enum ControlLevel {
    NONE,
    BASIC
}
