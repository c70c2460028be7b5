package com.solrovia.playfi.rhapsody.ui;

/**
 * Implemented by Rhapsody fragments that can be refreshed.
 */
public interface RhapsodyFragment {

    /**
     * Updates the fragment.
     */
    public void refresh();
}
