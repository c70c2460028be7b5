/*
 * The album tab of the charts screen. It gives the album list base class its data from
 * jukeManager's album charts, allows shuffle, and announces results under its own success and fail
 * broadcast actions.
 */
package com.solrovia.playfi.juke.ui.charts;

import com.solrovia.playfi.juke.ui.browse.AbstractAlbumListFragment;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

public class ChartsAlbumTabFragment extends AbstractAlbumListFragment {
    @Override
    protected AlbumDataSet fetchAlbums(final int page, final int pageSize) throws JukeException {
        // page and pageSize are ignored, so every call returns the full album charts set rather
        // than one page of it.
        return jukeManager.getAlbumCharts();
    }

    @Override
    protected boolean canShuffle() {
        return true;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.charts.albums_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.ui.charts.albums_fail";
    }

    @Override
    protected String getFragmentTag() {
        return "JukeChartsAlbumTabFragment";
    }

}
