package com.solrovia.playfi.tidal.ui;

/**
 * What an add-to-playlist request adds: one track, or all the tracks of an album. The ordinal is
 * sent as the is_album extra.
 */
public enum MediaType {
    TRACK,
    ALBUM
}
