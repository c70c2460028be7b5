/*
 * Lists tracks that match a search query. d reads the query and an optional preloaded TrackDataSet
 * from the getArguments() bundle. getTrackListController passes both to the controller from the base class,
 * which is marked with the SEARCH data source. The query also serves as the subtitle.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.KKBoxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListController;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

/**
 * {@link KKBoxTrackListFragment} to display results of Track Search
 * with ability to page through results
 *
 */
public class SearchTracksFragment extends KKBoxTrackListFragment {

    private String query;

    /**
     * Null when the bundle had no "ResultSet" entry, and it is still passed to the controller as
     * is.
     */
    private TrackDataSet trackResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bg = getArguments();
        if (bg != null) {
            query = bg.getString("com.solrovia.playfi.kkbox.extra.search_query");
            trackResults = (TrackDataSet) bg.getSerializable("ResultSet");
        }
    }

    @Override
    protected Object getTrackListController() {
        // Every call sets the current query and track set on the controller, so it reflects
        // whatever d last read; before d, or with a null bundle, both values are null.
        TrackListController controller = (TrackListController) super.getTrackListController();
        // The query is handed over as the controller's generic data.
        controller.setData((Object) query);
        controller.setTrackDataSet(trackResults);
        return controller;
    }

    @Override
    protected TrackListDataSource createTrackListDataSource() {
        // SEARCH tells the base track list that this data comes from a search rather than another
        // source.
        return TrackListDataSource.SEARCH;
    }

    @Override
    protected CharSequence getSubtitle() {
        return query;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.kkbox.ui.search_tracks_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.search_tracks_success";
    }

    @Override
    protected String getFragmentName() {
        return "SearchTracksFragment";
    }

}
