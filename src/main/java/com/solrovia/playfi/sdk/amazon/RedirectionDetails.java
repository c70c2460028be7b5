/*
 * A browse answer that sends the client elsewhere: the response code and the location to append to the path.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class RedirectionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private int responseCode;
    private String redirectionLocation;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public String getRedirectionLocation() {
        return redirectionLocation;
    }

    public void setRedirectionLocation(final String redirectionLocation) {
        this.redirectionLocation = redirectionLocation;
    }
}
