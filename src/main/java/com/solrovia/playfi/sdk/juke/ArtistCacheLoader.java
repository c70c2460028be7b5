/*
 * Gson type token for Artist that also holds a JukeDatabase reference.
 */
package com.solrovia.playfi.sdk.juke;

class ArtistCacheLoader extends com.google.gson.reflect.TypeToken<Artist> {
    final JukeDatabase store;

    ArtistCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
