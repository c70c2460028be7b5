/*
 * Lists one artist's tracks with the search menu enabled. The title is the artist_name argument,
 * and the artist_id argument is the id passed to QQMusicManager.getArtistTracks.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.search.SearchMenuFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

/**
 * {@link SearchMenuFragment} that lists the Tracks associated to a selected Artist.
 */
public class ArtistTracksFragment extends SearchMenuFragment {

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.musiclibrary_artist_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.musiclibrary_artist_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "QQMusicArtistTracksFragment";
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to the music library title when there are no arguments or no artist name in
        // them.
        return (getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") != null) ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") : getResources().getString(R.string.QQMusic_MusicLibrary);
    }

    @Override
    protected int getOptionsMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean isSearchMenuEnabled() {
        return true;
    }

    @Override
    public TrackResultSet2 loadTracks(QQMusicManager mdS, int index, int count) throws QQMusicException {
        // paging starts at 1
        if(index == 0) {
            // Index 0 becomes 1 and the page offset is reset to match; any other index, such as 3, is
            // passed through unchanged.
            index = 1;
            offset = 1;
        }
        // With no artist id in the arguments, an empty string is sent as the id. The request
        // always goes through QQMusicManager.getInstance() rather than the mdS argument.
        return QQMusicManager.getInstance().getArtistTracks((getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_id") != null) ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_id") : "", index, count);
    }
}
