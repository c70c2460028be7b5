/*
 * Lists Juke playlists for one playlist type read from the fragment arguments in onCreate. BY_JUKE
 * loads the promoted category and MOST_POPULAR the most-followed one, paged by offset and limit.
 * The type is also built into the success and fail broadcast action names, so each tab instance
 * reports on its own actions.
 */
package com.solrovia.playfi.juke.ui.playlists2;

import android.os.Bundle;

import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistCategory;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;

/**
 * Lists the Juke playlists of the playlist type passed in the arguments.
 */
public class JukeAndMostPopularFragment extends PlaylistListFragment {

    /**
     * Set in onCreate; the switch in loadPlaylists throws NullPointerException if it is still
     * null.
     */
    private PlaylistType playlistType3;

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.ui.playlists.juke_most_popular" + playlistType3 + "_fail";
    }

    @Override
    protected PlaylistDataSet loadPlaylists(int offset, int limit) throws JukeException {
        switch (playlistType3) {
            case BY_JUKE:
                return jukeManager.getPlaylistsByCategory(PlaylistCategory.PROMOTED, offset, limit);
            case MOST_POPULAR:
                return jukeManager.getPlaylistsByCategory(PlaylistCategory.MOST_FOLLOWED, offset, limit);
            default:
                // Any other playlist type yields a null data set.
                return null;
        }
    }

    @Override
    protected String getLogTag() {
        return "JukeAndMostPopularFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.playlists.juke_most_popular" + playlistType3 + "_success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments to carry the playlist type under the key JukePlaylistsFragment
        // writes; if getArguments() is null, this line throws NullPointerException.
        playlistType3 = (PlaylistType) this.getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
    }

}
