/*
 * Gson type token for TrackDataSet, carrying the JukeDatabase it is given.
 */
package com.solrovia.playfi.sdk.juke;

class TrackDataSetCacheLoader extends com.google.gson.reflect.TypeToken<TrackDataSet> {
    final JukeDatabase store;

    TrackDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
