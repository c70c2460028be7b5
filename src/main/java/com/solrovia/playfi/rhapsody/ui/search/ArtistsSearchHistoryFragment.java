/*
 * Configures the shared search-history page from SearchHistoryFragment2 for artists by supplying
 * its search type, log tag and a pair of result action strings; SearchHistoryFragment places this
 * page as its first tab.
 */
package com.solrovia.playfi.rhapsody.ui.search;

/**
 * RhapsodySearchArtistsHistoryFragment
 */
public class ArtistsSearchHistoryFragment extends SearchHistoryFragment2 {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSearchType() {
        // Type 0 equals this page's tab position in SearchHistoryFragment.createTabs().
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "RhapsodySearchArtistsHistoryFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailureAction() {
        // The failure and success strings differ only in their suffix, and each history page has
        // its own pair.
        return "com.solrovia.playfi.rhapsody.artists_search_history_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.artists_search_history_success";
    }
}
