/*
 * Answer of the service to a thumb rating: whether the rated track is to be skipped.
 */
package com.solrovia.playfi.sdk.amazon;

public class TrackRatingResponse {

    private final boolean shouldSkip;
    private final String message;

    public TrackRatingResponse(final boolean shouldSkip, final String message) {
        this.shouldSkip = shouldSkip;
        this.message = message;
    }

    public boolean getShouldSkip() {
        return shouldSkip;
    }

    /** @return what the service says about the rating, or null */
    public String getMessage() {
        return message;
    }
}
