package com.solrovia.playfi.rhapsody.ui.search;

/**
 * RhapsodySearchTracksHistoryFragment
 */
public class TracksSearchHistoryFragment extends SearchHistoryFragment2 {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSearchType() {
        // Search type 2 matches the tracks tab position in SearchHistoryFragment and
        // PredictiveSearchResultFragment.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "RhapsodySearchTracksHistoryFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.tracks_search_history_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.tracks_search_history_success";
    }
}
