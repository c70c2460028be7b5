/*
 * Lists the Qobuz playlists that match a search query. onCreate reads the query from the fragment
 * arguments into a field. Then, each time the inherited list paging asks for a page through
 * fetchPlaylists, that field is forwarded to the session's playlist search. The remaining
 * overrides give the quoted query as the title, the broadcast actions for success and failure, and
 * the playlist context menu.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

import com.solrovia.playfi.qobuz.ui.widgets.QobuzPlaylistListFragment;

/**
 * Qobuz playlist list fragment. Used by the search to display playlists found in Qobuz.
 */

public class SearchPlaylistsFragment extends QobuzPlaylistListFragment {
    /**
     * Stays null when the fragment has no arguments; the title then reads "null" in quotes and the
     * search receives null.
     */
    private String searchQuery;

    /** {@inheritDoc} */
    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        // Takes offset before limit, which is the reverse of the limit, offset order used by the
        // other search fragments' fetch methods.
        return qobuzSdk.searchPlaylists(searchQuery, offset, limit);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This key must match the extra the launching code puts in the arguments bundle.
            searchQuery = getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    /** {@inheritDoc} */
    @Override
    protected CharSequence getActionBarTitle() {
        return "\"" + searchQuery + "\"";
    }

    /** {@inheritDoc} */
    @Override
    protected String getFragmentName() {
        return "SearchPlaylistsFragment";
    }

    /** {@inheritDoc} */
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.qobuz.ui.search.playlist_failure";
    }

    /** {@inheritDoc} */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.search.playlist_success";
    }

    /** {@inheritDoc} */
    @Override
    protected int getContextMenuId() {
        return R.menu.qobuz_playlist_menu;
    }
}
