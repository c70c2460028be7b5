package com.solrovia.playfi.tidal.ui;

/**
 * The kind of item (a track, or a container whose tracks) a menu action works on. The ordinal is
 * sent as the is_album extra, TRACK and ALBUM in step with MediaType's.
 */
public enum TidalListType {
    TRACK,
    ALBUM,
    PLAYLIST
}
