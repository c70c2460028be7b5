/*
 * Lists the Qobuz tracks that match a search query. onCreate stores the query from the fragment
 * arguments. The inherited track list calls fetchTracks for each page, which searches tracks with
 * that stored query. The overrides switch on selection and the up button, mark the track source as
 * SEARCH, and give the quoted query as the title plus the broadcast actions for success and
 * failure.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * Qobuz track list fragment. Used by the search to display Qobuz tracks.
 */

public class SearchTracksFragment extends AbsTracksFragment {

    /**
     * Null if the fragment was created without arguments; both the search and the title then use
     * null.
     */
    private String searchQuery;

    /** {@inheritDoc} */
    @Override
    public TrackDataSet fetchTracks(QobuzSession qobuzManager, int offset, int limit, Object additionalData) throws QobuzException {
        // Ignores additionalData and always searches with the stored query, passing limit before
        // offset.
        return qobuzManager.searchTracks(searchQuery, limit, offset);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    /** {@inheritDoc} */
    @Override
    protected CharSequence getActionBarTitle() {
        // Wraps the query in double quotes, so a query such as jazz appears as "jazz" in the
        // action bar.
        return "\"" + searchQuery + "\"";
    }

    /** {@inheritDoc} */
    @Override
    protected String getFragmentName() {
        return "SearchTracksFragment";
    }

    /** {@inheritDoc} */
    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_track_menu;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isUpButtonEnabled() {
        return true;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.qobuz.ui.search.tracks_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.search.tracks_success";
    }

    @Override
    protected TrackSource getTrackSource() {
        // Tags the tracks shown here as coming from search, for the parent's handling.
        return TrackSource.SEARCH;
    }

    @Override
    protected ContentType getServiceContentType() {
        return ContentType.NO_CONTENT;
    }

}
