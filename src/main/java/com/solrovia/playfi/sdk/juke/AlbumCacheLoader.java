package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for Album values; keeps the JukeDatabase given at construction.
 */
class AlbumCacheLoader extends c.f.d.b.a_2<Album> {
    final JukeDatabase store;

    AlbumCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
