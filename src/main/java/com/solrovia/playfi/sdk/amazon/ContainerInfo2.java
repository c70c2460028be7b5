/*
 * The container (playlist, album, station) that a playback comes from, and the session of that playback.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class ContainerInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String containerId;
    private String sessionId;
    private String label;
    private String artUrl;

    public ContainerInfo2() {
    }

    /**
     * @param sessionId the name of the container, shown with its tracks
     * @param containerId the container's browse path
     * @param artUrl the container's image
     */
    public ContainerInfo2(final String sessionId, final String containerId, final String artUrl) {
        this.sessionId = sessionId;
        this.containerId = containerId;
        this.artUrl = artUrl;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(final String containerId) {
        this.containerId = containerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getArtUrl() {
        return artUrl;
    }

    /** @return the title of the container (for a station, the title of its tracks' chunk) */
    public String getTitle() {
        return sessionId;
    }

    /** @return the browse path that identifies the container (a station's own path) */
    public String getSelf() {
        return containerId;
    }
}
