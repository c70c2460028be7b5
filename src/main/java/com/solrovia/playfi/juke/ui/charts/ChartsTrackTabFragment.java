/*
 * The track tab of the charts screen. It configures TrackListFragment to take tracks from the
 * CHARTS provider type, to broadcast under its own success and fail actions, and to use -1 as its
 * menu resource id.
 */
package com.solrovia.playfi.juke.ui.charts;

import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;

public class ChartsTrackTabFragment extends TrackListFragment {
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.charts.tracks_success";
    }
    
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.ui.charts.tracks_fail";
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }
    
    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.CHARTS;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeChartsTracksTabFragment";
    }

}
