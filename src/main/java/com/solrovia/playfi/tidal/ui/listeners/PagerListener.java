package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Listener for view pager page changes.
 */
public interface PagerListener {

    /**
     * Neither callback carries position or offset arguments.
     */
    void onPageScrolled();

    void onPageSelected();
}
