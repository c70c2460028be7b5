/*
 * Gson type token for GenreDataSet, carrying the JukeDatabase it is given.
 */
package com.solrovia.playfi.sdk.juke;

class GenreDataSetCacheLoader extends com.google.gson.reflect.TypeToken<GenreDataSet> {
    final JukeDatabase store;

    GenreDataSetCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
