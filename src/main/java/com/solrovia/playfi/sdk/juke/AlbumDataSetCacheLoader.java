/*
 * Gson type token for AlbumDataSet, carrying the JukeDatabase it is given.
 */
package com.solrovia.playfi.sdk.juke;

class AlbumDataSetCacheLoader extends com.google.gson.reflect.TypeToken<AlbumDataSet> {
    final JukeDatabase store;

    AlbumDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
