package com.solrovia.playfi.library.model;

/**
 * The categories by which the phone's own music is browsed and from which a queue is played.
 */
public enum MediaCategory {
    ARTISTS,
    ALBUMS,
    SONGS,
    GENRES,
    FOLDERS,
    PLAYLISTS,
    PODCASTS,
    /** The results of a search of the device's music. */
    SEARCH;

    /** @return the name under which the now playing screen and the queue keep the category */
    public String getValue() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** @return the station name under which the now playing screen shows a queue of this category */
    public String getStationName() {
        return getValue();
    }
}
