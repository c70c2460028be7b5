/*
 * Builds the TIDAL Discovery tab screen on top of TabbedFragment. onCreate fetches the discovery
 * genre set from the SDK's TidalManager and stores it. createTabs later turns only the first genre
 * of that set into at most two tabs, an albums tab and a tracks tab, and each tab receives that
 * genre as a serialized argument. The remaining overrides give the base class its title, theme,
 * fragment tag and a combined back-arrow drawable. createTabs reads the stored results, so a null
 * or empty genre set yields no tabs at all.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tabbed fragment for the TIDAL Discovery section, showing album and track tabs for the first discovery genre.
 */
public class DiscoveryFragment extends TabbedFragment {

    /**
     * Filled once in onCreate and read by createTabs; createTabs tolerates a null result as well
     * as a null or empty genre array.
     */
    private GenreResultSet genreResults;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the theme's ab_main_icon attribute to a resource ID, which is passed with the
        // themed small back-arrow icon to combineArtDrawables.
        TypedValue typedValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int backgroundRes = typedValue.resourceId;
        return ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), backgroundRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for createTabs, which returns an empty list unless this holds at least one genre.
        genreResults = TidalManager.getInstance().getDiscoveryGenres();
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> children = new ArrayList<>();

        if (genreResults == null || genreResults.getGenres() == null || genreResults.getGenres().length <= 0)
            return children;

        Genre[] genres = genreResults.getGenres();
        // Only the first genre of the result set is shown
        Genre discoveryGenre = genres[0];

        // index counts the tabs added so far, so inserting at it always appends: with both flags
        // true the list is [ALBUMS, TRACKS], and with only isHasTracks true it is just [TRACKS] at
        // position 0.
        int index = 0;
        if (discoveryGenre.isHasAlbums()) {
            Fragment albumsFragment = new DiscoveryAlbumsFragment();

            Bundle bundle = new Bundle();
            // Each tab gets its own Bundle, but both Bundles hold the same first Genre under the
            // genre_object key.
            bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", discoveryGenre);
            albumsFragment.setArguments(bundle);

            // Tab titles come from string resources, uppercased with the device's default locale.
            children.add(index++, new FragmentTag(albumsFragment, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault()))); //Put at index zero
        }

        if (discoveryGenre.isHasTracks()) {
            Fragment tracksFragment = new DiscoveryTracksFragment();

            Bundle remainingBundle = new Bundle();
            remainingBundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", discoveryGenre);
            tracksFragment.setArguments(remainingBundle);

            children.add(index++, new FragmentTag(tracksFragment, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault()))); //Put at index one (or zero, depending on if albums fragment was added)
        }

        return children;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Tidal_Discovery;
    }

    @Override
    protected String getFragmentTag() {
        return "TidalDiscoveryFragment";
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }
}
