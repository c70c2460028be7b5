/*
 * Shows chart artists page by page by passing the base list's page index to the manager's chart
 * query. Unlike the similar-artists list, it does not override caching or refresh, so the base
 * class defaults apply.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.solrovia.playfi.deezer.ui.browse.DeezerArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

/**
 * Displays a paged list of the top artists in Deezer.
 */
public class ChartArtistsFragment extends DeezerArtistListFragment {

    @Override
    protected ArtistDataSet loadArtists(int index) {
        return deezerManager.getChartArtists( index);
    }

    //Constant Overrides

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.charts_artists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.charts_artists_success";
    }


    @Override
    protected String getFragmentTag() {
        return "DeezerChartArtistsFragment";
    }
}
