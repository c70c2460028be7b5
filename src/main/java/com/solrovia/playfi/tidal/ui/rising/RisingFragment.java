/*
 * Builds the tabbed Tidal Rising screen. onCreate reads the featured genres once from the shared
 * TidalSession. buildTabs then turns only the first genre into at most two tabs, albums and
 * tracks, and gives each tab that genre in its arguments. buildTabs reads the field that onCreate
 * sets, so it returns tabs only when it runs after onCreate and the fetch returned at least one
 * genre.
 */
package com.solrovia.playfi.tidal.ui.rising;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.SearchBaseFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tidal Rising fragment with albums and tracks tabs.
 */
public class RisingFragment extends SearchBaseFragment {

    /**
     * Holds the featured genres fetched in onCreate; only element 0 is ever read. A null value or
     * an empty genre array leaves the tab list empty.
     */
    private GenreResultSet genreResultSet;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a resource id, so the main icon can be combined with the
        // small back arrow into one navigation drawable.
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int mainIconResId = typedValue.resourceId;

        return ApplicationSingleton.combineArtDrawables(
                this.getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                mainIconResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        genreResultSet = TidalManager.getInstance().getFeaturedGenres();
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> tabs = new ArrayList<>();

        // A missing result set, a null array or zero genres each return an empty list, before
        // anything indexes element 0.
        if (genreResultSet != null && genreResultSet.getGenres() != null && genreResultSet.getGenres().length > 0) {
            Genre genre = genreResultSet.getGenres()[0];
            int tabCount = 0;

            if (genre.isHasAlbums()) {
                Bundle bundle = new Bundle();
                Fragment fragment = new RisingAlbumsFragment();
                // Both tab fragments get the same Genre object under the same extra key,
                // serialized into their argument bundles.
                bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                fragment.setArguments(bundle);

                tabs.add(tabCount, new FragmentTag(
                        fragment,
                        getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
                tabCount++;
            }

            if (genre.isHasTracks()) {
                Bundle bundle = new Bundle();
                Fragment fragment = new RisingTracksFragment();
                bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                fragment.setArguments(bundle);

                // tabCount is 1 when an albums tab was added and 0 otherwise. The insert index
                // therefore always equals the list size, and tracks come after albums. A genre
                // that has only tracks gets a single tab at index 0.
                tabs.add(tabCount, new FragmentTag(
                        fragment,
                        getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
            }
        }

        return tabs;
    }

    @Override
    protected int getTitleRes() {
        return R.string.Tidal_Rising;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected boolean shouldShowSingleTab() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "TidalRisingFragment";
    }
}
