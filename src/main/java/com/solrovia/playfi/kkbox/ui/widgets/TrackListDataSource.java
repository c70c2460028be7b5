package com.solrovia.playfi.kkbox.ui.widgets;

/**
 * Where a KKBOX track list comes from. A played track keeps it as text (its tracks provider), so
 * that a preset of it can load the same list again.
 */
public enum TrackListDataSource {
    ALBUM,
    SONG,
    SEARCH,
    PLAYLIST;

    /** @return the text that a played track keeps */
    public String getKey() {
        return name();
    }

    public String getValue() {
        return name();
    }

    /** @return the source that the text names, or null for an unknown or missing one */
    public static TrackListDataSource fromValue(String value) {
        for (TrackListDataSource source : values()) {
            if (source.name().equals(value)) {
                return source;
            }
        }
        return null;
    }

    public static TrackListDataSource fromProvider(String provider) {
        return fromValue(provider);
    }
}
