package com.solrovia.playfi.juke.ui.genres;

/**
 * Which albums of a genre a {@link SuggestedAndAlbumsFragment} tab lists: the suggested ones or
 * all of them.
 */
public enum AlbumType {
    SUGGESTED,
    ALBUMS
}
