/*
 * Everything a browse returns: the node, the track chunk, a redirection or a server error.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Serializable holder whose parts are each set separately. Nothing here checks which of them are
 * present, so callers must test each getter for null.
 */
public class BrowseSuperSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The node, the chunk, the redirection and the error stay null until their setters are called.
     */
    private NavigationNodeDescription nodeDescription;
    private TrackContainerChunkDescription trackChunkDesc;
    private RedirectionDetails redirectionDetails;
    private Error serverError;
    /**
     * This flag is false until it is set.
     */
    private boolean isBaseUrlChanged;

    public NavigationNodeDescription getNodeDescription() {
        return nodeDescription;
    }

    public void setNodeDescription(final NavigationNodeDescription nodeDescription) {
        this.nodeDescription = nodeDescription;
    }

    public TrackContainerChunkDescription getTrackChunkDesc() {
        return trackChunkDesc;
    }

    public void setTrackChunkDesc(final TrackContainerChunkDescription trackChunkDesc) {
        this.trackChunkDesc = trackChunkDesc;
    }

    public RedirectionDetails getRedirectionDetails() {
        return redirectionDetails;
    }

    public void setRedirectionDetails(final RedirectionDetails redirectionDetails) {
        this.redirectionDetails = redirectionDetails;
    }

    public Error getServerError() {
        return serverError;
    }

    public void setServerError(final Error serverError) {
        this.serverError = serverError;
    }

    /**
     * The getter is named getIsBaseUrlChanged and not isBaseUrlChanged, so callers must use this
     * exact name.
     */
    public boolean getIsBaseUrlChanged() {
        return isBaseUrlChanged;
    }

    public void setIsBaseUrlChanged(final boolean isBaseUrlChanged) {
        this.isBaseUrlChanged = isBaseUrlChanged;
    }
}
