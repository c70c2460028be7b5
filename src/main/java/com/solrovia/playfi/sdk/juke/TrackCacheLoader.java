package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for Track values; keeps the JukeDatabase given at construction.
 */
class TrackCacheLoader extends c.f.d.b.a_2<Track> {
    final JukeDatabase store;

    TrackCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
