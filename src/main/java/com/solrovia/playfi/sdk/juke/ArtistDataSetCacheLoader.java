package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for ArtistDataSet values; keeps the JukeDatabase given at construction.
 */
class ArtistDataSetCacheLoader extends c.f.d.b.a_2<ArtistDataSet> {
    final JukeDatabase store;

    ArtistDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
