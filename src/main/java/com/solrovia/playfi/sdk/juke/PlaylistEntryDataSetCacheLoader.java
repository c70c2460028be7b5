/*
 * Gson type token for PlaylistEntryDataSet, carrying the JukeDatabase reference it is given.
 */
package com.solrovia.playfi.sdk.juke;

class PlaylistEntryDataSetCacheLoader extends com.google.gson.reflect.TypeToken<PlaylistEntryDataSet> {
    final JukeDatabase store;

    PlaylistEntryDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
