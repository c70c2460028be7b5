/*
 * The kinds of Tidal item that a list or a favourite names.
 */
package com.solrovia.playfi.sdk.tidal;

public final class TidalConstants {

    public static final String ITEM_TYPE_TRACK = "TRACK";
    public static final String ITEM_TYPE_ALBUM = "ALBUM";
    public static final String ITEM_TYPE_ARTIST = "ARTIST";
    public static final String ITEM_TYPE_PLAYLIST = "PLAYLIST";

    private TidalConstants() {
    }
}
