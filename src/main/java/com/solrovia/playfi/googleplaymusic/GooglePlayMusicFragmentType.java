package com.solrovia.playfi.googleplaymusic;

/**
 * The Google Play Music screens hosted as fragments, with the position that their fragment tags
 * ("android:switcher:<viewId>:<position>") carry.
 */
public enum GooglePlayMusicFragmentType {
    ARTISTS(0),
    ALBUMS(1),
    SONGS(2),
    GENRES(3),
    PLAYLISTS(4),
    PLAYLISTS_TRACKS(5);

    private final int position;

    GooglePlayMusicFragmentType(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
