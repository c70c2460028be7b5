/*
 * Hosts the Created By Me and Bookmarked playlist tabs in a tabbed view pager. Both tabs are
 * instances of PlaylistsTabFragment, told apart only by a PlaylistType argument. The selected tab
 * lives in JukeSingleton: getSelectedPage reads it through getLimit, and onPageSelected stores it
 * with setLimit. PlaylistsTabFragment.refresh reads the same value to decide whether it is the
 * selected tab. refresh finds each page by its adapter tag in the child fragment manager and
 * passes the call on to those that are Refreshable.
 */
package com.solrovia.playfi.juke.ui.playlists;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays the user's playlists pages (Created By Me and Bookmarked).
 */
public class PlaylistsPagerFragment extends TabbedFragment implements Refreshable, ViewPager.OnPageChangeListener {

    @Override
    protected int getSelectedPage() {
        // The page index is kept in the singleton's limit field, separate from the offset field
        // that the My Music pager uses for its tab.
        return JukeSingleton.getInstance().getLimit();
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
        JukeSingleton.getInstance().setLimit(position);
    }

    @Override
    public void refresh() {
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) getPagerAdapter();
        // Runs only once the adapter reports both tabs; with fewer pages nothing is refreshed.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment page = getChildFragmentManager().findFragmentByTag(pageFragmentTag(i));
                // A page the adapter has not created yet is not found and gives null, which fails
                // instanceof and is skipped.
                if (page instanceof Refreshable) {
                    ((Refreshable) page).refresh();
                }
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.My_Playlists;
    }

    /**
     * Builds the tag that a FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>". For example, position 1 gives "android:switcher:" + R.id.viewpager + ":1".
     */
    private static String pageFragmentTag(int position) {
        int viewId = R.id.viewpager;
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeMyPlaylistsFragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> fragments = new ArrayList<>();
        Fragment fragment = new PlaylistsTabFragment();
        Bundle args = new Bundle();
        // The playlist type goes in as a Serializable argument that PlaylistsTabFragment.onCreate
        // reads back into playlistType2, so the extra key must match on both sides.
        args.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.CREATED_BY_ME);
        fragment.setArguments(args);
        Fragment fragment2 = new PlaylistsTabFragment();
        args = new Bundle();
        args.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.BOOKMARKED);
        fragment2.setArguments(args);
        fragments.add(0,
                new FragmentTag(fragment, getResources().getString(R.string.Created_By_Me).toUpperCase(Locale.getDefault())));
        fragments.add(1,
                new FragmentTag(fragment2, getResources().getString(R.string.Bookmarked).toUpperCase(Locale.getDefault())));
        return fragments;
    }
}
