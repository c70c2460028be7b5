package com.solrovia.playfi.tidal.ui.widgets;

/**
 * A screen of sections whose failed load the user can try again.
 */
public interface SectionCallback {
    void onRetry();
}
