/*
 * A Deezer radio (a flow of tracks picked by the service).
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Every field keeps its default (id 0, title and thumbnail null) until set, and the setters store
 * values as given.
 */
public class Radio implements Serializable {
    private static final long serialVersionUID = 1L;
    private long radioId;
    private String radioTitle;
    private String thumbnailUrl;

    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public String getRadioTitle() {
        return radioTitle;
    }

    public void setRadioTitle(String radioTitle) {
        this.radioTitle = radioTitle;
    }

    /**
     * Returns null when no thumbnail was set; nothing here supplies a fallback image.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
