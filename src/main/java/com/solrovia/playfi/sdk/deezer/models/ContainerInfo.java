/*
 * What a played list of tracks comes from (album, playlist, chart, ...), shown with the now playing track.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * All four values are Strings, including the id, and none is checked, so null or empty values pass
 * through as given.
 */
public class ContainerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String containerId;
    private String containerName;
    private String containerArtUrl;
    /**
     * Kept as free text rather than an enum, so any string is accepted here.
     */
    private String contentType;

    /**
     * Leaves every field null until its setter runs.
     */
    public ContainerInfo() {
    }

    /**
     * The four parameters share one type, so passing them in the wrong order compiles without
     * error; the order is id, name, art address, content type.
     */
    public ContainerInfo(String containerId, String containerName, String containerArtUrl, String contentType) {
        this.containerId = containerId;
        this.containerName = containerName;
        this.containerArtUrl = containerArtUrl;
        this.contentType = contentType;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerArtUrl() {
        return containerArtUrl;
    }

    public void setContainerArtUrl(String containerArtUrl) {
        this.containerArtUrl = containerArtUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
