/*
 * Told when the Tidal session ends, so that what was loaded for the user is dropped.
 */
package com.solrovia.playfi.sdk.tidal;

public interface TidalListener {

    /** The session ended; a listener that holds nothing of the user has nothing to drop. */
    default void cleanup() {
    }
}
