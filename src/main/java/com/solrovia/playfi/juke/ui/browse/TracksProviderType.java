/*
 * Names the kind of source a track list comes from; TrackListFragment puts one into each
 * TracksRequest.
 */
package com.solrovia.playfi.juke.ui.browse;

public enum TracksProviderType {

    ALBUM("ALBUM"),
    ARTIST("ARTIST"),
    CHARTS("CHARTS"),
    GENRE("GENRE"),
    MY_MUSIC("MY_MUSIC"),
    QUEUE("QUEUE"),
    PLAYLIST("PLAYLIST"),
    SEARCH("SEARCH");

    /**
     * Each constant's own name as text.
     */
    private final String label;

    TracksProviderType(String label) {
        this.label = label;
    }
}
