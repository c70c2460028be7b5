/*
 * Paged artist search results. onCreate reads the query from the argument bundle. fetchArtists
 * then forwards that query, with the offset and limit it is given, to tidalSession.searchArtists.
 * The list is paged, shows an empty view, and has its own fail and success actions and log tag.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.tidal.ui.widgets.TidalArtistListFragment;

public class SearchArtistsFragment extends TidalArtistListFragment {

    /**
     * Stays null when there are no arguments or the key is missing. fetchArtists and
     * getSearchQuery then pass that null on unchanged.
     */
    private String searchQuery;

    @Override
    protected ArtistResultSet fetchArtists(int offset, int limit) throws TidalException {
        // Example: offset 40 with limit 20 requests the third page of twenty artists, items 40 to
        // 59.
        return tidalSession.searchArtists(searchQuery, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Uses the same search-query extra key that SearchFragment writes into result
            // fragments.
            searchQuery = bundle.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return searchQuery;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_artists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_artists_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalSearchArtistsResultFragment";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }
}
