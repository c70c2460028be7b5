/*
 * The stream quality of Juke tracks; the setting stores its ordinal.
 */
package com.solrovia.playfi.sdk.juke;

public enum AudioQuality {
    LOW,
    MEDIUM,
    HIGH
}
