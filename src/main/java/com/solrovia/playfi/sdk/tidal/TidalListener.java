/*
 * Told when the Tidal session ends, so that what was loaded for the user is dropped.
 */
package com.solrovia.playfi.sdk.tidal;

public interface TidalListener {

    void cleanup();
}
