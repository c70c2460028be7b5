/*
 * Reuses the folder songs screen for one genre, changing only the library query, which uses the
 * genre id and name, the source key, which is the id, and the cache, event and log names. Unlike
 * the folder version, fetchItems does not drop the cached entry when a refresh is due.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Song;

import java.util.ArrayList;

/**
 * Class that handles UI and functionality for the songs of a genres screen.
 */
public class GenreSongsFragment extends FolderSongsFragment {

    @Override
    protected ArrayList<Song> fetchItems() {
        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        // Both id and name come from the arguments read in FolderSongsFragment.onAttach.
        return libraryManager.getSongsOfGenre(id, name);
    }

    @Override
    protected String getSourceKey() {
        return id;
    }

    @Override
    protected String getCacheKey() {
        // A separate cache key keeps genre results apart from folder results.
        return "com.solrovia.playfi.mediabrowser.SongsOfAGenreFragment";
    }

    @Override
    protected String getLoadFailEvent() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_fail";
    }

    @Override
    protected String getLoadSuccessEvent() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_genre_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaSongsOfAGenreFragment";
    }
}
