/*
 * How a device signs in to the DRM service, by the number the service sends (its ordinal).
 */
package com.solrovia.playfi.sdk.juke;

public enum AdobeDrmLoginType {
    ANONYMOUS,
    USER
}
