package com.solrovia.playfi.tidal.ui.genres;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

/**
 * Albums list for a genre.
 */

public class GenreAlbumsFragment extends AbsAlbumsFragment {
    /**
     * Genre album list with paging and refresh on, sorted by GENRE and reporting under
     * genre-specific action names.
     */
    @Override
    protected boolean isPaginationEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * GENRE sort makes the inherited album list load albums for a genre.
     */
    @Override
    protected ContentSort getSortType() {
        return ContentSort.GENRE;
    }

    @Override
    protected String getFailActionName() {
        return "com.solrovia.playfi.tidal.genres_albums_fail";
    }

    @Override
    protected String getSuccessActionName() {
        return "com.solrovia.playfi.tidal.genres_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresAlbumsFragment";
    }
}
