/*
 * Gson type token for ArtistDataSet, carrying the JukeDatabase it is given.
 */
package com.solrovia.playfi.sdk.juke;

class ArtistDataSetCacheLoader extends com.google.gson.reflect.TypeToken<ArtistDataSet> {
    final JukeDatabase store;

    ArtistDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
