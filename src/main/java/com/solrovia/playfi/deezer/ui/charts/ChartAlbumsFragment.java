/*
 * Shows chart albums one page at a time: the base album list calls loadAlbums with a page index,
 * and this passes it to the manager's chart query with no artist or other key.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.browse.DeezerAlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * Displays a paged list of the top albums in Deezer.
 */
public class ChartAlbumsFragment extends DeezerAlbumListFragment {

    @Override
    protected AlbumDataSet loadAlbums(int index) {
        return deezerManager.getChartAlbums(index);
    }

    //Constant Overrides

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.charts_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.charts_albums_success";
    }

    @Override
    protected int getMenuResId() {
        // Uses the same album menu as the artist albums list.
        return R.menu.deezer_album_menu;
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerChartAlbumsFragment";
    }
}
