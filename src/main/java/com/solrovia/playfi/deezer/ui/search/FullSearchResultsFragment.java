package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * FullSearchResultsFragment shows the final search results. It provides a tab for each of the track, artist and
 * album results fragments, each of which contains the corresponding search results.
 * </p>
 */
public class FullSearchResultsFragment extends TabbedFragment implements ViewPager.OnPageChangeListener {
    /**
     * Passed down to every result tab; null if this fragment had no arguments.
     */
    private String searchQuery;

    @Override
    protected int getInitialTabIndex() {
        // Reopens on the tab last selected, which b stores in DeezerSingleton, so the choice
        // carries over to later searches.
        return DeezerSingleton.getInstance().getSearchTabIndex();
    }

    /**
     * Called with the newly selected tab. Saving it here lets getInitialTabIndex restore it.
     */
    @Override
    public void onPageSelected(int position) {
        // Store the search result tab index that the user last viewed.
        DeezerSingleton.getInstance().setSearchTabIndex(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This fragment does nothing on a scroll
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // This fragment does nothing on a scroll
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store the user's search query in order to pass it into the individual search results fragments.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected List<FragmentTag> getFragmentTags() {
        List<FragmentTag> fragments = new ArrayList<>();

        // Create a bundle to hold the user's search query.
        Bundle args = new Bundle();
        // The same Bundle instance is given to all three tabs.
        args.putString("com.solrovia.playfi.deezer.extra.search_query", searchQuery);

        // Create each of the individual search results fragments
        Fragment tracks = new SearchTracksResultsFragment();
        tracks.setArguments(args);

        Fragment artists = new ArtistSearchResultsFragment();
        artists.setArguments(args);

        Fragment albums = new AlbumSearchResultsFragment();
        albums.setArguments(args);

        // Create a FragmentTag for each of the search results fragments.
        fragments.add(0, new FragmentTag(tracks, getResources().getString(R.string.Tracks).toUpperCase(
                Locale.getDefault())));
        fragments.add(1, new FragmentTag(artists, getResources().getString(R.string.Artists).toUpperCase(
                Locale.getDefault())));
        fragments.add(2, new FragmentTag(albums, getResources().getString(R.string.Albums).toUpperCase(
                Locale.getDefault())));

        return fragments;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Empty_Action_Bar_Title;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerFullSearchResultsFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // Returning this routes page changes to b, so the last viewed tab gets stored.
        return this;
    }
}
