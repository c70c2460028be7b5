/*
 * Builds the four-tab charts screen for the tabbed base: tracks, albums, artists and playlists,
 * each a new child fragment paired with a tab label. The other overrides supply the title, the
 * theme and the fragment name.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.playlists.ChartsPlaylistsFragment;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tabbed fragment showing the Deezer charts for tracks, albums, artists and playlists.
 */

public class ChartsPagerFragment extends TabbedFragment {


    @Override
    protected List<FragmentTag> getTabItems() {
        // Each call creates new child fragments. The explicit indices 0 to 3 match the order of
        // adding, so a tab's position is its position in the list.
        List<FragmentTag> children = new ArrayList<>();
        children.add(0, new FragmentTag(new ChartTracksFragment(),
                getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        children.add(1, new FragmentTag(new ChartAlbumsFragment(),
                getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        children.add(2, new FragmentTag(new ChartArtistsFragment(),
                getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        children.add(3, new FragmentTag(new ChartsPlaylistsFragment(),
                getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault())));
        return children;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Charts;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerChartsTabFragment";
    }
}
