package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for AlbumDataSet values; keeps the JukeDatabase given at construction.
 */
class AlbumDataSetCacheLoader extends c.f.d.b.a_2<AlbumDataSet> {
    final JukeDatabase store;

    AlbumDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
