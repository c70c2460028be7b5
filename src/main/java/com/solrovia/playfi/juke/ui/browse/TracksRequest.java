/*
 * Carries what a track loader needs to choose its data: the provider type set by TrackListFragment
 * in onAttach, an optional album, and an untyped parameter.
 */
package com.solrovia.playfi.juke.ui.browse;

import com.solrovia.playfi.sdk.juke.Album;

/**
 * This class encapsulates the parameters that should be used to derive the DataSet to load.
 */
public class TracksRequest {

    private Album album;

    /**
     * Untyped, so readers must cast it; it is null until setParameter is called.
     */
    private Object parameter;

    private TracksProviderType tracksProvider;

    public void setParameter(Object p) {
        parameter = p;
    }

    public Object getParameter() {
        return parameter;
    }

    public TracksProviderType getTracksProvider() {
        return tracksProvider;
    }

    @Override
    public String toString() {
        // Lists all three fields, any of which may print as null.
        return "Parameter{" +
                "mAlbum=" + album +
                ", mParameter=" + parameter +
                ", mTracksProviderEnum=" + tracksProvider +
                '}';
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album a) {
        album = a;
    }

    public void setTracksProvider(TracksProviderType t) {
        tracksProvider = t;
    }
}
