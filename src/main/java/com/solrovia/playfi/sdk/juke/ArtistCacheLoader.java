package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for Artist values; keeps the JukeDatabase given at construction.
 */
class ArtistCacheLoader extends c.f.d.b.a_2<Artist> {
    final JukeDatabase store;

    ArtistCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
