/*
 * Gson type token for Playlist that also holds a JukeDatabase reference.
 */
package com.solrovia.playfi.sdk.juke;

class PlaylistCacheLoader extends com.google.gson.reflect.TypeToken<Playlist> {
    final JukeDatabase store;

    PlaylistCacheLoader(JukeDatabase store) {
        this.store = store;
    }
}
