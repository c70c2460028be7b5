package com.solrovia.playfi.sdk.iheartradio;

/**
 * Kinds of favourites: stations (custom radio, custom talk, live radio) and the user's collections.
 */
public enum FavoriteType {
    CR, CT, LR, LRRM, DL, FEATURED_STATION, ARTIST, TRACK, ALBUM, PLAYLIST, PODCAST,
    USER_FAVORITES_ARTISTS, USER_FAVORITES_TRACKS, USER_FAVORITES_ALBUMS, USER_FAVORITES_PLAYLISTS;

    /**
     * The name the service gives this kind in a favourites request.
     */
    public String getValue() {
        return name();
    }
}
