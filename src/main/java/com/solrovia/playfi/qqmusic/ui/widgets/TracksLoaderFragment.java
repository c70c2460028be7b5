package com.solrovia.playfi.qqmusic.ui.widgets;

import androidx.fragment.app.Fragment;

/**
 * Carries the screen that loads a page of tracks, and its arguments, to AbsTracksFragment's loader.
 */
public class TracksLoaderFragment extends Fragment {

    private TracksDataSource dataSource;

    public void setDataSource(TracksDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TracksDataSource getDataSource() {
        return dataSource;
    }
}
