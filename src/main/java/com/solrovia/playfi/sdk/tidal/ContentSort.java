/*
 * The sections of the Tidal catalogue that a genre's content comes from, with the name the
 * service uses for each.
 */
package com.solrovia.playfi.sdk.tidal;

public enum ContentSort {
    DISCOVERY("discovery"),
    FEATURED("featured"),
    GENRE("genres"),
    RISING("rising");

    private final String value;

    ContentSort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** @return the section of the given name (or constant name), null for an unknown one. */
    public static ContentSort fromValue(String value) {
        for (ContentSort sort : values()) {
            if (sort.value.equalsIgnoreCase(value) || sort.name().equalsIgnoreCase(value)) {
                return sort;
            }
        }
        return null;
    }
}
