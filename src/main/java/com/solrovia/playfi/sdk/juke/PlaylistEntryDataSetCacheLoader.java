package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for PlaylistEntryDataSet values; keeps the JukeDatabase given at construction.
 */
class PlaylistEntryDataSetCacheLoader extends c.f.d.b.a_2<PlaylistEntryDataSet> {
    final JukeDatabase store;

    PlaylistEntryDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
