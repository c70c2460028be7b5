package com.solrovia.playfi.sdk.tunein;

/**
 * What made an item be added (reported with addItemWithTrigger).
 */
public enum Trigger {
    USER,
    PRESET,
    AUTOPLAY
}
