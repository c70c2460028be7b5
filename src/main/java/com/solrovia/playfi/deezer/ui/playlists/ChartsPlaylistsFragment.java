/*
 * Lists Deezer chart playlists in the shared playlist screen, fetching each page with
 * getChartsPlaylists and broadcasting results on chart-specific success and fail actions.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;

public class ChartsPlaylistsFragment extends BasePlaylistsFragment {		
    @Override protected PlaylistDataSet fetchPage(int page) {
        return deezerService.getChartsPlaylists(page);
    }

    @Override protected String getFragmentTag() {
        return "DeezerChartsPlaylistsFragment";
    }

    @Override protected String getFailAction() {
        return "com.solrovia.playfi.deezer.charts_playlists_fail";
    }

    @Override protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.charts_playlists_success";
    }
}
