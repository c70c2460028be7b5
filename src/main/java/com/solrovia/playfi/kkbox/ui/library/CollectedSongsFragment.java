/*
 * Sets up the shared track list screen for collected songs. Rows come from the SONG data source,
 * and the list's controller gets a title with a blank header and subtitle.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.KKBoxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListController;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;

public class CollectedSongsFragment extends KKBoxTrackListFragment {
    @Override
    protected Object getTrackListController() {
        // The cast assumes the superclass hands back a TrackListController; any other type throws
        // ClassCastException here.
        TrackListController controller = (TrackListController) super.getTrackListController();
        // Empty header data and an empty subtitle leave only the title, which matches the text
        // getTitle returns.
        controller.setHeaderData((Object) "");
        controller.setTitle("Collected Songs");
        controller.setSubtitle("");
        return controller;
    }

    @Override
    protected TrackListDataSource createTrackListDataSource() {
        return TrackListDataSource.SONG;
    }

    @Override
    protected String getTagName() {
        return "CollectedSongsFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return "Collected Songs";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.collected_songs_fail";
    }

    @Override
    protected String getPassAction() {
        return "com.solrovia.playfi.kkbox.collected_songs_pass";
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }
}
