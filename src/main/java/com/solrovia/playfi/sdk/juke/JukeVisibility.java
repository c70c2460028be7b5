/*
 * Who sees a Juke playlist; the native layer and the service use the ordinal, 0 meaning none given.
 */
package com.solrovia.playfi.sdk.juke;

public enum JukeVisibility {
    NONE,
    PRIVATE,
    PUBLIC
}
