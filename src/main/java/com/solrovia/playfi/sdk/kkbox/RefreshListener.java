/*
 * A KKBOX screen that can reload its content.
 */
package com.solrovia.playfi.sdk.kkbox;

public interface RefreshListener {
    /** Loads the screen's content again. */
    void onRefresh();
}
