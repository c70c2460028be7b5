/*
 * Playlist categories; PlaylistTracksFragment hides favoriting for CREATED_BY_ME and flags
 * BOOKMARKED.
 */
package com.solrovia.playfi.juke.ui;

public enum PlaylistType {
    BY_JUKE,
    MOST_POPULAR,
    CREATED_BY_ME,
    BOOKMARKED
}
