/*
 * Builds a pager screen on top of TabbedFragment with two tabs: Albums at index 0 and Tracks at
 * index 1. The fragment is its own page-change listener, and each page it selects is written to
 * JukeSingleton. getSelectedTab reads that index back whenever selectedTab is -1. refresh finds
 * each page fragment in the child fragment manager by the tag FragmentPagerAdapter gives it, and
 * refreshes those that implement Refreshable.
 */
package com.solrovia.playfi.juke.ui.charts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChartsFragment extends TabbedFragment implements ViewPager.OnPageChangeListener, Refreshable {
    /**
     * Filled from the tab_position argument in onCreate. A value of -1 makes getSelectedTab use
     * the index kept in JukeSingleton instead.
     */
    private int selectedTab;

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> tabList = new ArrayList<>();

        // The tab order is relied on elsewhere: DiscoverFragment sends tab_position 0 to open
        // albums and 1 to open tracks. Titles are upper-cased using the device's default locale.
        tabList.add(0, new FragmentTag(new ChartsAlbumTabFragment(), getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        tabList.add(1, new FragmentTag(new ChartsTrackTabFragment(), getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));

        return tabList;
    }

    @Override
    protected int getTitleRes() {
        return R.string.Juke_Charts;
    }

    @Override
    protected int getSelectedTab() {
        if (selectedTab != -1) {
            return selectedTab;
        }
        return JukeSingleton.getInstance().getIndex();
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeChartsFragment";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping the index in the shared singleton lets a later ChartsFragment, one that gets -1
        // as its tab, reopen on the tab last selected here.
        JukeSingleton.getInstance().setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so arguments without a tab position
        // select the Albums tab.
        if (getArguments() != null) {
            // Set only when getArguments() is non-null. Otherwise selectedTab keeps its current value.
            selectedTab = getArguments().getInt("com.solrovia.playfi.juke.extra.tab_position");
        }
    }

    @Override
    public void refresh() {
        PagerAdapter adapter = (FragmentPagerAdapter) getPagerAdapter();
        // Nothing is refreshed when there is no adapter yet or it holds fewer than two pages.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A page that has not been created has no fragment under its tag. The lookup then
            // gives null, fails the instanceof check and is skipped.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tabFragmentTag(i));
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    /***
     * This method is used in refresh() to retrieve a reference to the fragment object.
     *
     * @param index The page index we are looking for
     * @return The fragment tag associated with that page index
     */
    private static String tabFragmentTag(int index) {
        // For example, page 1 becomes "android:switcher:" + the viewpager id + ":1". This is the
        // tag FragmentPagerAdapter uses when a page's item id equals its position.
        return "android:switcher:" + R.id.viewpager + ":" + index;
    }
}
