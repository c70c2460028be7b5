/*
 * Gson type token for Album that also holds a JukeDatabase reference.
 */
package com.solrovia.playfi.sdk.juke;

class AlbumCacheLoader extends com.google.gson.reflect.TypeToken<Album> {
    final JukeDatabase store;

    AlbumCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
