/*
 * Lists playlists that match a search query. The query and an optional preloaded result set come
 * from the getArguments() bundle in d. fetchPlaylists returns that preloaded set when asked with limit zero;
 * otherwise it runs a session search restricted to playlists for the requested range. The query
 * also serves as the subtitle.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

/**
 * {@link PlaylistListFragment} to display results of Playlist Search
 * with ability to page through results.
 *
 */
public class SearchPlaylistsFragment extends PlaylistListFragment {

    private String query;

    /**
     * Null when the bundle had no "ResultSet" entry, and fetchPlaylists with limit zero then
     * returns null.
     */
    private PlaylistDataSet playlistResults;

    @Override
    protected KKBoxPlayRequest.PlaylistSortType getSortType() {
        return KKBoxPlayRequest.PlaylistSortType.SEARCHED_PLAYLISTS;
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int start, int limit) throws KKBoxException {
        // A zero limit serves the preloaded set with no search call, so the first results can come
        // from the arguments.
        if (limit == 0) {
            return playlistResults;
        } else {
            // Passing only the PLAYLIST ordinal limits the search to playlists, and start 20 with
            // limit 10 asks for that slice of results.
            int[] limitType = new int[]{KKBoxPlayRequest.ContentType.PLAYLIST.ordinal()};
            return kkboxSession.search(query, limitType, start, limit).getPlaylistDataSet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the bundle is null, query and playlistResults both stay null.
        Bundle bg = getArguments();
        if (bg != null) {
            query = bg.getString("com.solrovia.playfi.kkbox.extra.search_query");
            playlistResults = (PlaylistDataSet) bg.getSerializable("ResultSet");
        }
    }


    @Override
    protected CharSequence getSubtitle() {
        return query;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.kkbox.ui.search_playlist_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.search_playlist_success";
    }

    @Override
    protected String getFragmentName() {
        return "SearchPlaylistsFragment";
    }
}
