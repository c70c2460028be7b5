package com.solrovia.playfi.sdk.tunein;

/**
 * Kinds of guide content a screen loads.
 */
public final class TuneInContent {

    private TuneInContent() {
    }

    public enum ContentType {
        BROWSE,
        PROFILE,
        BROWSE_RECENTS,
        MORE,
        FAVORITES
    }
}
