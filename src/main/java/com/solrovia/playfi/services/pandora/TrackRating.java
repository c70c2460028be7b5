package com.solrovia.playfi.services.pandora;

/**
 * The user's rating of a track.
 */
public enum TrackRating {
    NONE,
    THUMBS_UP,
    THUMBS_DOWN
}
