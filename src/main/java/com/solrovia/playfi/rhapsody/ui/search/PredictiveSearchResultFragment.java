/*
 * Hosts the predictive search results as three tabs (artists, albums, tracks). Each tab is built
 * with the argument bundle that SearchFragment2 creates. On a fresh creation, onCreate copies the
 * tab index from the arguments into RhapsodySingleton and keeps the bundle. createTabs then passes
 * that bundle to every page, and getSelectedTabIndex reads the tab back from the singleton. Later
 * title changes and query changes reach the pages through setTitle and updateQuery. Both look each
 * page up in the child fragment manager by its pager tag, and both act only once the adapter
 * reports at least three pages.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.playfi.widget.TitleCallback;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that displays search results for the predictive search in Rhapsody.
 */
public class PredictiveSearchResultFragment extends TabbedFragment implements TitleCallback {
    /**
     * Holds the arguments from SearchFragment2: the query and, when it is present, the tab index.
     * The field stays null until onCreate runs without saved state, and it also stays null when
     * the fragment is recreated from saved state.
     */
    private Bundle searchArgs;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getScreenName() {
        return "RhapsodyPredictiveSearchResultFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<FragmentTag> createTabs() {
        // Indexes 0, 1 and 2 give the order artists, albums, tracks. This is the same order as
        // SearchHistoryFragment's tabs, so a tab index carried from the history screen selects the
        // same kind of results.
        List<FragmentTag> fragmentTags = new ArrayList<>();

        PredictiveArtistsSearchFragment artistsSearchResultsFragment = new PredictiveArtistsSearchFragment();
        // The same bundle goes to all three pages, and PredictiveTracksSearchResultsFragment reads
        // the search query key from it in its onCreate.
        artistsSearchResultsFragment.setArguments(searchArgs);
        // Tab titles are upper-cased using the device's default locale.
        fragmentTags.add(0,
                new FragmentTag(artistsSearchResultsFragment, getResources().getString(R.string.Rhapsody_Artists).toUpperCase(Locale.getDefault())));

        PredictiveAlbumsSearchFragment albumsSearchResultsFragment = new PredictiveAlbumsSearchFragment();
        albumsSearchResultsFragment.setArguments(searchArgs);
        fragmentTags.add(1,
                new FragmentTag(albumsSearchResultsFragment, getResources().getString(R.string.Rhapsody_Albums).toUpperCase(Locale.getDefault())));

        PredictiveTracksSearchResultsFragment tracksSearchResultsFragment = new PredictiveTracksSearchResultsFragment();
        tracksSearchResultsFragment.setArguments(searchArgs);
        fragmentTags.add(2,
                new FragmentTag(tracksSearchResultsFragment, getResources().getString(R.string.Rhapsody_Tracks).toUpperCase(Locale.getDefault())));

        return fragmentTags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSelectedTabIndex() {
        // onCreate seeds this value from the arguments, and SearchPageChangeListener overwrites it
        // on every page selection.
        return RhapsodySingleton.getInstance().getSearchTabIndex();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.Empty_Action_Bar_Title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isTabScrollable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        // The listener stores each selected position in RhapsodySingleton and forwards it to the
        // parent fragment when that parent is a PageSelectionListener, such as SearchFragment2.
        return new SearchPageChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only on a fresh creation; after a restore, the singleton keeps its current tab
        // and searchArgs is not assigned.
        if (savedInstanceState == null) {
            // getArguments() must be non-null here. SearchFragment2 adds the tab index key only
            // when it finds a history fragment; without the key, getInt returns 0 and the artists
            // tab is selected.
            RhapsodySingleton.getInstance().setSearchTabIndex(getArguments().getInt(
                    "com.solrovia.playfi.rhapsody.extra.search_tab_index"));

            searchArgs = getArguments();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(String title) {
        TabPagerAdapter mPagerAdapter = (TabPagerAdapter) getPagerAdapter();
        // Titles are passed on only when the adapter holds at least three pages, the number that
        // createTabs builds.
        if(mPagerAdapter!=null && mPagerAdapter.getCount()>=3){
            for(int index=0; index < mPagerAdapter.getCount(); index++){
                // Pages are looked up by tag rather than through the adapter, so a page that is
                // not attached yet yields null and the instanceof check skips it.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(index));
                if(fragment instanceof TitleCallback){
                    ((TitleCallback)fragment).setTitle(title);
                }
            }
        }
    }

    /**
     * Tag under which the pager adapter registers the fragment of the given page.
     */
    private static String getPageTag(int index){
        // The result is a fixed prefix plus the page index, so index 2 yields the prefix followed
        // by ":2". SearchHistoryFragment has an identical helper, so the two formats must stay in
        // step.
        return "android:switcher:2131362777:"+index;
    }

    /**
     * Passes a non-empty query on to the result pages. query must not be null.
     * SearchFragment2.onSearchChange calls this only with text that TextUtils.isEmpty has rejected
     * as empty.
     */
    public void updateQuery(String query) {
        if (query.length() > 0) {
            TabPagerAdapter mPagerAdapter = (TabPagerAdapter) getPagerAdapter();

            // As in setTitle, nothing is sent until at least three pages exist.
            if (mPagerAdapter != null && mPagerAdapter.getCount() >= 3) {
                for (int index = 0; index < mPagerAdapter.getCount(); index++) {
                    // Only pages found in getChildFragmentManager() under their tag that implement SearchQueryListener
                    // receive the new query.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(index));
                    if (fragment instanceof SearchQueryListener) {
                        ((SearchQueryListener) fragment).onQueryChanged(query);
                    }
                }
            }
        }
    }
}
