/*
 * The image sizes the KKBOX screens ask for.
 */
package com.solrovia.playfi.sdk.kkbox;

public enum ImageSize {
    SMALL,
    MEDIUM,
    LARGE
}
