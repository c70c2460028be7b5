package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for Playlist values; keeps the JukeDatabase given at construction.
 */
class PlaylistCacheLoader extends c.f.d.b.a_2<Playlist> {
    final JukeDatabase store;

    PlaylistCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
