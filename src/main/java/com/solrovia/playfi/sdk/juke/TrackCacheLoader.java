/*
 * Gson type token for Track that also holds a JukeDatabase reference.
 */
package com.solrovia.playfi.sdk.juke;

class TrackCacheLoader extends com.google.gson.reflect.TypeToken<Track> {
    final JukeDatabase store;

    TrackCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
