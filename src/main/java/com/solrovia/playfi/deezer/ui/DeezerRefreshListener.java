/*
 * A single callback with no arguments that tells the implementer to reload its content.
 */
package com.solrovia.playfi.deezer.ui;

/**
 *  Refresh callback.
 */
public interface DeezerRefreshListener {

    void refresh();
}
