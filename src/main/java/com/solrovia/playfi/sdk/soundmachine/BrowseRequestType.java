package com.solrovia.playfi.sdk.soundmachine;

/**
 * The lists that the SoundMachine screens browse.
 */
public enum BrowseRequestType {
    GENRES("genres"),
    GENRE_PLAYLIST("genre_playlist"),
    STATIONS("stations"),
    MIXES("mixes"),
    SCHEDULES("schedules");

    private final String value;

    BrowseRequestType(String value) {
        this.value = value;
    }

    /**
     * The type with this value, or null.
     */
    public static BrowseRequestType fromString(String value) {
        for (BrowseRequestType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
