package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.widgets.ArtistListFragment;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment which displays the a list of Artists for the given search query, from Qobuz.  This fragment will load and
 * scroll in a list of items to the point where there is not a significant delay for the user to finding a specific
 * artist to perform another action.
 */
public class SearchArtistsFragment extends ArtistListFragment {

    private String searchQuery;

    @Override
    protected boolean showsFollowButton() {
        // Search results show a follow button on each artist, unlike lists that return false here.
        return true;
    }

    @Override
    protected String getLogTag() {
        return "SearchArtistsFragment";
    }

    @Override
    protected ArtistDataSet fetchArtists(int limit, int offset) throws QobuzException {
        // searchQuery is null if the fragment was created without arguments.
        return qobuzApi.searchArtists(searchQuery, limit, offset);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.ui.search.artists_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.search.artists_success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The query is read from the arguments SearchFragment2 sets, so it survives recreation
            // of the fragment.
            searchQuery = getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected boolean showsSearchHeader() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        // The query is shown in double quotes. For example, the query jazz gives the subtitle
        // "jazz".
        return "\"" + searchQuery + "\"";
    }
}
