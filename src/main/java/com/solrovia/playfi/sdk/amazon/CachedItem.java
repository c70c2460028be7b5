/*
 * A browse answer kept by the DeviceManager for a path.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Plain serializable record of a path, a title and a payload behind getters and setters.
 */
public class CachedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String title;
    /**
     * The payload is kept as a single string, and nothing in this class parses or checks it.
     */
    private String payload;

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(final String payload) {
        this.payload = payload;
    }
}
