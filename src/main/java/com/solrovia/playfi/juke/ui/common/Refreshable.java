package com.solrovia.playfi.juke.ui.common;

/**
 * <p>
 *     Interface used with Juke fragments hosted inside other fragments to provide the host fragment
 *     with a mechanism to trigger a refresh.
 * </p>
 *
 */
public interface Refreshable {

    /**
     * Called by a host such as GenreDetailsFragment on each hosted page that implements this
     * interface.
     */
    void refresh();

}
