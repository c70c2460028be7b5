/*
 * The stream address of a track.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

public class Playback implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the stream address as a plain string with no check on its form.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
