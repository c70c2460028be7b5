/*
 * Provides the top-tracks tab on top of AbstractTrackListFragment, which does the loading and
 * display. This class supplies only Rhapsody settings: ContentType.TOP as the source, the
 * popularTracks filter key, the Top Tracks string as extra value, the Rhapsody theme, and its own
 * success and fail broadcast actions.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AbstractTrackListFragment;

/**
 * <p>
 * Top Tracks Fragment.</p>
 */
public class TopTracksFragment extends AbstractTrackListFragment {

    @Override
    protected String getExtraValue() { return getString(R.string.Top_Tracks); }

    @Override
    protected ContentType getSourceType() {
        return ContentType.TOP;
    }

    @Override
    protected String getFilterKey() {
        return "popularTracks";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.top_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.top_tracks_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyTopTracksFragment";
    }
}
