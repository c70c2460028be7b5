/*
 * Callback interface for a refresh request, with one no-argument method.
 */
package com.solrovia.playfi.dlna.ui;

public interface DlnaRefreshListener {

    void onRefresh();
}
