/*
 * Shows the track results for a submitted search, reading the query from the artist-name argument
 * that SearchFragment2 sets and showing No Results Found when nothing matches.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

public class FinalSearchResultFragment extends AbsTracksFragment {
    @Override
    public TrackResultSet2 loadTracks(QQMusicManager manager, int startPos, int offset) throws QQMusicException {
        if (startPos == 0) {
            this.offset = 1;
        }
        // Without arguments or the artist-name key the query is the empty string; startPos 0
        // requests page 1, and each page asks for AbsTracksFragment.pageSize tracks.
        return manager.searchTracks(getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") != null ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") : "", 1, startPos == 0 ? 1 : startPos, AbsTracksFragment.pageSize);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Results_Found;
    }

    @Override
    protected String getScreenName() {
        return "QQMusicSearchResultFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.final_search_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.final_search_fail";
    }
}
