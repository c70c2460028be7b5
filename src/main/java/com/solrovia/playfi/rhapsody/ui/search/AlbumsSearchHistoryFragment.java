/*
 * Configures the shared search-history page from SearchHistoryFragment2 for albums by supplying
 * its search type, log tag and a pair of result action strings; SearchHistoryFragment places this
 * page as its second tab.
 */
package com.solrovia.playfi.rhapsody.ui.search;

/**
 * RhapsodySearchAlbumsHistoryFragment
 */
public class AlbumsSearchHistoryFragment extends SearchHistoryFragment2 {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSearchType() {
        // Type 1 equals this page's tab position in SearchHistoryFragment.createTabs().
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "RhapsodySearchAlbumsHistoryFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailureAction() {
        // The failure and success strings differ only in their suffix, and each history page has
        // its own pair.
        return "com.solrovia.playfi.rhapsody.albums_search_history_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.albums_search_history_success";
    }
}
