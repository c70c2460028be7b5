/*
 * Tabbed history screen with artist, album and track pages, in that order. It remembers the
 * selected page in currentTab. SearchFragment2 reads currentTab through getSelectedTabIndex when
 * it builds the results screen or clears history. Its own SearchPageChangeListener reports each
 * selection to the parent, which sends it back through onPageSelected. setTitle and clearHistory
 * reach child pages by their pager tag.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TitleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that displays search history for the predictive search in Rhapsody.
 */
public class SearchHistoryFragment extends TabbedFragment implements TitleCallback, PageSelectionListener {

    /**
     * Defaults to 0, the artists tab, and changes only through onPageSelected.
     */
    int currentTab;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getScreenName() {
        return "RhapsodySearchHistoryFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> fragmentTags = new ArrayList<>();
        // Positions 0 to 2 match the search types 0 to 2 returned by the three history pages.
        fragmentTags.add(0,
                new FragmentTag(new ArtistsSearchHistoryFragment(), getResources().getString(R.string.Rhapsody_Artists).toUpperCase(Locale.getDefault())));
        fragmentTags.add(1,
                new FragmentTag(new AlbumsSearchHistoryFragment(), getResources().getString(R.string.Rhapsody_Albums).toUpperCase(Locale.getDefault())));
        fragmentTags.add(2,
                new FragmentTag(new TracksSearchHistoryFragment(), getResources().getString(R.string.Rhapsody_Tracks).toUpperCase(Locale.getDefault())));

        return fragmentTags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSelectedTabIndex() {
        // SearchFragment2 also reads this value to carry the tab over to results and to clear
        // history for the active tab.
        return currentTab;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.Rhapsody;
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
        return new SearchPageChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTitle(String title) {
        FragmentPagerAdapter mPagerAdapter = (FragmentPagerAdapter) getPagerAdapter();
        if (mPagerAdapter != null) {
            // Only the page at currentTab gets the title, whereas the results screen updates every
            // page.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(currentTab));
            if (fragment instanceof TitleCallback) {
                ((TitleCallback) fragment).setTitle(title);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        // No range check is made; the value is whatever position the pager reported.
        currentTab = position;
    }

    /**
     * Clears the search history.
     */
    public void clearHistory() {
        FragmentPagerAdapter mPagerAdapter = (FragmentPagerAdapter) getPagerAdapter();
        // Nothing is cleared until mPagerAdapter.a() reports at least three pages. After that,
        // each page found by tag that implements Refreshable loads its (cleared) history again.
        if (mPagerAdapter != null && mPagerAdapter.getCount() >= 3) {
            for (int index = 0; index < mPagerAdapter.getCount(); index++) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(index));
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    /**
     * Get the fragment page tag.
     * @param index The index of the fragment.
     * @return String
     */
    private static String getPageTag(int index) {
        // Uses the same format as PredictiveSearchResultFragment.getPageTag, so index 1 yields the
        // prefix followed by ":1".
        return "android:switcher:2131362777:" + index;
    }
}
