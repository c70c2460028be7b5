/*
 * One page of tracks, with the art of the list they come from.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * A page of tracks; SearchDataSet, StationTrackDataSet and TrackPlaylistDataSet each hold one of
 * these.
 */
public class TrackDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Track[] tracks;
    /**
     * Holds the list's own art, kept apart from the album images on each Track; the same
     * small-to-large image pick applies.
     */
    private String[] albumArtImages;
    private Paging paging;
    /**
     * Holds the count over all pages, while tracks holds only this page's part.
     */
    private Summary summary;

    public Track[] getTracks() {
        return tracks;
    }

    public void setTracks(Track[] tracks) {
        this.tracks = tracks;
    }

    public String[] getAlbumArtImages() {
        return albumArtImages;
    }

    public void setAlbumArtImages(String[] albumArtImages) {
        this.albumArtImages = albumArtImages;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
