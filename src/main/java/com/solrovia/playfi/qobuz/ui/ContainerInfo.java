package com.solrovia.playfi.qobuz.ui;

/**
 * The album, playlist or list that a page of tracks comes from; the tracks that carry no container
 * of their own get its id, name, art and content type, so that a preset or the now playing screen
 * can name where playback came from.
 */
public class ContainerInfo {
    private final String id;
    private final String name;
    private final String imageUrl;
    private final String contentType;

    public ContainerInfo(String id, String name, String imageUrl, String contentType) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.contentType = contentType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentType() {
        return contentType;
    }
}
