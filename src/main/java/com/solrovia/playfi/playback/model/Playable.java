package com.solrovia.playfi.playback.model;

/**
 * What a launch request plays.
 */
public final class Playable {

    private Playable() {
    }

    public enum PlayableType {
        STATION,
        EPISODE
    }
}
