/*
 * Pages the What's New playlists, sorted as featured, for the genre passed in the fragment
 * arguments, fetching them through the inherited tidalService. The title, the actions and the
 * fetch all dereference genre, so the fragment must be created with a genre argument, as
 * WhatsNewPlaylistsTabFragment does.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.tidal.ui.widgets.PlaylistListFragment;

/**
 * Displays the What's New playlists of one genre.
 */
public class WhatsNewPlaylistsFragment extends PlaylistListFragment {

    private Genre genre;

    @Override
    protected String getFailAction() {
        // The genre path makes the action distinct per genre tab. For example, path "pop" gives
        // "com.solrovia.playfi.tidal.whats_pop_playlists_fail".
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_playlists_fail";
    }

    protected ContentSort getSortType() {
        return ContentSort.FEATURED;
    }

    @Override
    protected PlaylistResultSet fetchPlaylists(int offset, int items) throws TidalException {
        // The genre path serves as the container for the playlist request.
        return tidalService.getPlaylists(genre.getPath(), getSortType(), offset, items);
    }

    @Override
    protected String getSuccessAction() {
        // Uses the same per-genre pattern as the fail action.
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_playlists_success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null if the bundle has no genre under this key.
            genre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return genre.getName();
    }

    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewPlaylistsFragment";
    }

}
