/*
 * Hosts the My Collection screen as a tabbed pager of four lists (playlists, artists, albums,
 * tracks) and remembers the last tab the user picked. onCreate fetches the PreferenceStore that
 * getSelectedTab reads and onPageSelected writes, so both depend on onCreate having run first.
 * reload passes the request on to every tab fragment the pager has already created. It finds each
 * one by the tag the pager adapter gives it and calls reload on those that are TidalReloadable.
 * Each tab then decides for itself whether a refresh is pending.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.tidal.ui.TidalReloadable;
import com.solrovia.playfi.tidal.ui.search.SearchBaseFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class extends the {@link SearchBaseFragment} and implements {@link ViewPager.OnPageChangeListener}.
 * <p>
 * This class contains a {@link ViewPager} with 4 tabs: "Playlists", "Artists", "Albums", and "Tracks".
 * The "Playlists" tab holds the {@link MyMusicPlaylistsFragment}.
 * The "Artists" tab holds the {@link MyMusicArtistsFragment}.
 * The "Albums" tab holds the {@link MyMusicAlbumsFragment}.
 * The "Tracks" tab holds the {@link MyMusicTracksFragment}.
 */
public class MyMusicFragment extends SearchBaseFragment implements TidalReloadable, ViewPager.OnPageChangeListener {
    private PreferenceStore preferences;

    @Override
    protected String getFragmentTag () {
        return "TidalMyMusicFragment";
    }

    @Override
    protected int getTitleResId () {
        return R.string.Tidal_My_Collection;
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    protected int getInitialItem() {
        // Reads back the index stored by onPageSelected and defaults to "0", the playlists tab, on
        // first use. The shown writer stores String.valueOf(tab), so the parse gets a number.
        return Integer.valueOf(preferences.getString("MyMusicSelectedTab", String.valueOf(0)));
    }

    @Override
    public void onPageSelected(int tab) {
        // Saves the index on every page change, so the next getSelectedTab reopens on this tab.
        preferences.putString("MyMusicSelectedTab", String.valueOf(tab));
    }

    @Override
    protected boolean shouldShowSingleTab() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue valueTitleColor = new TypedValue();
        // Resolves the ab_main_icon theme attribute to a resource id, which is then passed as the
        // tint argument for the themed back-arrow drawable.
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, valueTitleColor, true);
        int titleColor = valueTitleColor.resourceId;

        return ApplicationSingleton.getThemedDrawable (requireContext(),
                ApplicationSingleton.getThemeResourceId (getActivity(), R.attr.ic_arrow_back_small),
                titleColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceStore.getInstance(getContext());
    }

    @Override
    public void reload() {

        PagerAdapter pagerAdapter;
        if ((pagerAdapter = (FragmentPagerAdapter) getPagerAdapter()) != null) {
            // Tabs are reloaded only once the adapter reports at least the four pages built by
            // getTabs; with fewer pages, reload does nothing.
            if (pagerAdapter.getCount() >= 4) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Pages the pager has not created yet have no fragment under this tag, so the
                    // lookup returns null and the instanceof test skips them.
                    Fragment currentFragment = getChildFragmentManager().findFragmentByTag(switcherTag(i));
                    if (currentFragment instanceof TidalReloadable) {
                        ((TidalReloadable) currentFragment).reload();
                    }
                }
            }
        }
    }

    @Override
    protected List<FragmentTag> createTabs() {
        // A tab's position in this list is its index, so the order must match the index saved
        // under MyMusicSelectedTab: 0 playlists, 1 artists, 2 albums, 3 tracks. Titles are
        // upper-cased in the device's default locale.
        List<FragmentTag> tabs = new ArrayList<>();

        tabs.add(0, new FragmentTag(new MyMusicPlaylistsFragment(),
                requireContext().getString(R.string.Playlists).toUpperCase(Locale.getDefault())));

        tabs.add(1, new FragmentTag(new MyMusicArtistsFragment(),
                requireContext().getString(R.string.Artists).toUpperCase(Locale.getDefault())));

        tabs.add(2, new FragmentTag(new MyMusicAlbumsFragment(),
                requireContext().getString(R.string.Albums).toUpperCase(Locale.getDefault())));

        tabs.add(3, new FragmentTag(new MyMusicTracksFragment(),
                requireContext().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));

        return tabs;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /** Tag under which the pager adapter registers the fragment of the given page. */
    private static String switcherTag(int pageIndex) {
        // For example, page 2 gives "android:switcher:", then the container id, then ":2".
        return "android:switcher:" + R.id.viewpager + ":" + pageIndex;
    }
}
