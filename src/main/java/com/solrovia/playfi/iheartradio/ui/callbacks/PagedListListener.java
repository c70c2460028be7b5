/*
 * Callback interface a paged list uses to signal that paging should start, stop or reset.
 */
package com.solrovia.playfi.iheartradio.ui.callbacks;

/**
 * Provides a callback listener to start, stop or reset paging
 */

public interface PagedListListener {
    void notifyStart();
    void notifyStop();
    void notifyReset();
}
