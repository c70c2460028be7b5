package com.solrovia.playfi.sdk.juke;

/**
 * Cache loader for TrackDataSet values; keeps the JukeDatabase given at construction.
 */
class TrackDataSetCacheLoader extends c.f.d.b.a_2<TrackDataSet> {
    final JukeDatabase store;

    TrackDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
