/*
 * Configures the generic track list for charts. Instead of loading pages itself, it names CHARTS
 * as the container type for data loading and as the playback content type. It also supplies the
 * container id, name, tag and menus that the base class reads.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.browse.AbstractTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType;

/**
 * Displays a paged list of the top tracks in Deezer.
 */
public class ChartTracksFragment extends AbstractTrackListFragment {


    @Override
    protected ContentType getPlaybackInfo() {
        return ContentType.CHARTS;
    }

    @Override
    protected DeezerContainerType getDataLoader(){
        return DeezerContainerType.CHARTS;
    }

    //Constant Overrides
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.charts_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.charts_tracks_success";
    }

    @Override
    protected String getContainerId() {
        return "ChartsTracks_Deezer";
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerChartTracksFragment";
    }

    @Override
    protected String getContainerType() {
        return "";
    }

    @Override
    protected String getContainerName() {
        // A fixed English label rather than a string resource, so it is not translated.
        return "Chart Tracks";
    }

    @Override
    protected int getTrackMenuResId() {
        // One menu serves both the per-track actions and the fragment's options menu.
        return R.menu.deezer_track_menu;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }
}
