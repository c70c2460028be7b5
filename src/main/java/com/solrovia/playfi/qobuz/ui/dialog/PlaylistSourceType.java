package com.solrovia.playfi.qobuz.ui.dialog;

/**
 * What the add-to-playlist dialog adds: a whole album or one track.
 */
public enum PlaylistSourceType {
    ALBUM,
    TRACK
}
