/*
 * The state of the user's Juke subscription: NONE when there is none, and streaming is refused.
 */
package com.solrovia.playfi.sdk.juke;

public enum SessionState {
    NONE,
    ACTIVE,
    TRIAL
}
