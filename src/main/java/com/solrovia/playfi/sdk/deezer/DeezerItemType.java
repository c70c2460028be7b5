/*
 * The kinds of Deezer item that can be a favourite.
 */
package com.solrovia.playfi.sdk.deezer;

public enum DeezerItemType {
    TRACK("tracks"),
    ALBUM("albums"),
    ARTIST("artists"),
    PLAYLIST("playlists"),
    RADIO("radios");

    private final String path;

    DeezerItemType(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }
}
