/*
 * Gson type token for PlaylistDataSet, carrying the JukeDatabase it is given.
 */
package com.solrovia.playfi.sdk.juke;

class PlaylistDataSetCacheLoader extends com.google.gson.reflect.TypeToken<PlaylistDataSet> {
    final JukeDatabase store;

    PlaylistDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
