package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for GenreDataSet values; keeps the JukeDatabase given at construction.
 */
class GenreDataSetCacheLoader extends c.f.d.b.a_2<GenreDataSet> {
    final JukeDatabase store;

    GenreDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
