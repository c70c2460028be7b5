/*
 * Image of a track, album or node: its URI and size.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * A plain serializable holder: uri stays null and width and height stay 0 until they are set.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uri;
    private int width;
    private int height;

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }
}
