/*
 * The kinds of Tidal item that a list or a favourite names.
 */
package com.solrovia.playfi.sdk.tidal;

public final class TidalConstants {

    public static final int ITEM_TYPE_TRACK = 0;
    public static final int ITEM_TYPE_ALBUM = 1;
    public static final int ITEM_TYPE_ARTIST = 2;
    public static final int ITEM_TYPE_PLAYLIST = 3;

    private TidalConstants() {
    }
}
