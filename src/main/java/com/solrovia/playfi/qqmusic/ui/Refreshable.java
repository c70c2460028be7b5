package com.solrovia.playfi.qqmusic.ui;

/**
 * Implemented by fragments that refresh when they return to the top of the back stack.
 */
public interface Refreshable {
    /**
     * Called on the fragment that becomes the top entry after a back press or after the now
     * playing screens are removed.
     */
    void refresh();
}
