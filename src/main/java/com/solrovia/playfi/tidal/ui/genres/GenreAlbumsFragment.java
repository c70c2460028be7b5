/*
 * Configures the inherited What's New albums list for a genre. It turns on paging and refreshing,
 * selects the genre sort type, and supplies its own fail and success action strings and log tag.
 * No other behavior is overridden.
 */
package com.solrovia.playfi.tidal.ui.genres;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsFragment;

/**
 * Albums list for a genre.
 */

public class GenreAlbumsFragment extends WhatsNewAlbumsFragment {
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected ContentSort getSortType() {
        return ContentSort.GENRE;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.genres_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.genres_albums_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresAlbumsFragment";
    }
}
