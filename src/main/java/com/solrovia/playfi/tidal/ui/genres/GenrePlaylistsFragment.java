/*
 * Configures the inherited What's New playlists list for a genre. It turns on paging and
 * refreshing, selects the genre sort type, and supplies its own fail and success action strings
 * and log tag. No other behavior is overridden.
 */
package com.solrovia.playfi.tidal.ui.genres;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewPlaylistsFragment;

public class GenrePlaylistsFragment extends WhatsNewPlaylistsFragment {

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
        return "com.solrovia.playfi.tidal.genres_playlists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.genres_playlists_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresPlaylistsFragment";
    }
}
