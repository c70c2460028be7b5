package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment which displays the a list of Albums for the given search query, from Qobuz.  This fragment will load and
 * scroll in a list of items to the point where there is not a significant delay for the user to finding a specific
 * album to perform another action.
 */
public class SearchAlbumsFragment extends AlbumListFragment {

    private String searchQuery;

    @Override
    protected String getLogTag() {
        return "SearchAlbumsFragment";
    }

    @Override
    protected AlbumDataSet fetchAlbums(int limit, int offset) throws QobuzException {
        // searchQuery is null if the fragment was created without arguments.
        return qobuzApi.searchAlbums(searchQuery, limit, offset);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.ui.search.albums_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.search.albums_success";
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
