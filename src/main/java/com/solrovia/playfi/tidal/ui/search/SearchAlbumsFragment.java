/*
 * Paged album search results. onCreate reads the query from the argument bundle. fetchAlbums then
 * forwards that query, with the offset and limit it is given, to tidalSession.searchAlbums. The
 * list is paged, shows an empty view, and has its own fail and success actions and log tag.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

public class SearchAlbumsFragment extends AbsAlbumsFragment {

    /**
     * Stays null when the fragment has no arguments or the key is missing. fetchAlbums and
     * getSearchQuery then pass that null on unchanged.
     */
    private String searchQuery;

    @Override
    protected AlbumResultSet fetchAlbums(int offset, int limit) throws TidalException {
        // Example: offset 20 with limit 20 requests the second page of twenty albums, items 20 to
        // 39.
        return tidalManager.searchAlbums(searchQuery, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // The key must match the one SearchFragment uses when it creates result fragments.
            searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return searchQuery;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalSearchAlbumsResultFragment";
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
