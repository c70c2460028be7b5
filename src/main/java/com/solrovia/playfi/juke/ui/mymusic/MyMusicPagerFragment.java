/*
 * Hosts the artists, albums and tracks tabs in a tabbed view pager and keeps the selected tab in
 * JukeSingleton. getSelectedPage reads it through getOffset, and onPageSelected writes it back
 * with setOffset. refresh fans out to each page by finding it in the child fragment manager under
 * the tag built by pageFragmentTag, then calls refresh on those that are Refreshable. createTabs
 * fixes the tab order that these indices refer to.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays the user's My Music pages (Artists, Albums and Tracks).
 */
public class MyMusicPagerFragment extends TabbedFragment implements ViewPager.OnPageChangeListener, Refreshable {

    @Override
    protected int getSelectedPage() {
        // The page index is stored in the singleton's offset field, not in a fragment field, so it
        // is kept apart from any one instance of this pager.
        return JukeSingleton.getInstance().getOffset();
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Placeholder method
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Placeholder method
    }

    @Override
    public void onPageSelected(int position) {
        JukeSingleton.getInstance().setOffset(position);
    }

    @Override
    public void refresh() {
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) getPagerAdapter();
        // With fewer than three pages nothing is refreshed. Once the adapter reports all three,
        // each index from 0 to getCount minus 1 is looked up.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment page = getChildFragmentManager().findFragmentByTag(pageFragmentTag(i));
                // A page the adapter has not created yet is not found by its tag and gives null,
                // which fails instanceof and is skipped.
                if (page instanceof Refreshable) {
                    ((Refreshable) page).refresh();
                }
            }
        }
    }

    /**
     * Builds the tag that a FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>". For example, position 2 gives "android:switcher:" + R.id.viewpager + ":2".
     */
    private static String pageFragmentTag(int position) {
        int viewId = R.id.viewpager;
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeMyMusicFragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected List<FragmentTag> createTabs() {
        // Indices 0, 1 and 2 (artists, albums, tracks) are the positions that pageFragmentTag and
        // the singleton offset refer to. Titles are upper-cased in the default locale.
        List<FragmentTag> fragments = new ArrayList<>();
        fragments.add(0, new FragmentTag(new ArtistsTabFragment(), getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        fragments.add(1,
                new FragmentTag(new AlbumsTabFragment(), getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        fragments.add(2, new FragmentTag(new TracksTabFragment(), getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        return fragments;
    }

    @Override
    protected int getTitleRes() {
        return R.string.Tidal_My_Collection;
    }
}
