/*
 * How a track can be played: its stream URL, and whether it is only a preview.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class TrackPlaybackOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mUrl;
    private boolean mPreviewSample;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public boolean isPreviewSample() {
        return mPreviewSample;
    }

    public void setPreviewSample(boolean previewSample) {
        this.mPreviewSample = previewSample;
    }
}
