/*
 * Shows Deezer artists that match a search query on top of DeezerArtistListFragment. onCreate
 * reads the query from the arguments bundle under the shared search_query key. Each artist load
 * then forwards that query, with the count the base class requests, to
 * DeezerManager.searchArtists. The other overrides name the broadcast actions, the no-match text
 * and the fragment.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.deezer.ui.browse.DeezerArtistListFragment;

/**
 * <p>
 * A fragment that provides a list of Deezer artist results for a search query.
 * </p>
 */
public class ArtistSearchResultsFragment extends DeezerArtistListFragment {
    /**
     * Stays null if the fragment was created without arguments or without a query.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same key is written by FullSearchResultsFragment when it builds this tab.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected ArtistDataSet loadArtists(int artistCount) {
        // The artist count is chosen by the base class, and the result is returned to it
        // unchanged.
        return DeezerManager.getInstance().searchArtists(searchQuery, artistCount);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.search_artists_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.search_artists_load_success";
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Matching_Artists;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerSearchArtistResultsFragment";
    }
}
