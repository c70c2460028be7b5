/*
 * Builds the Rhapsody popular screen as a pager of three tabs on top of SearchBarFragment, so it
 * inherits the Rhapsody search menu and search action. The tabs are Top Artists, Top Albums and
 * Top Tracks, each titled from a string resource upper-cased in the default locale. The starting
 * tab comes from the popular tab stored in RhapsodySingleton, and a TabPageChangeListener holding
 * this fragment watches page changes.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.SearchBarFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Rhapsody Popular Fragment.</p>
 */

public class PopularFragment extends SearchBarFragment {

    @Override
    protected int getDefaultTab() {
        return RhapsodySingleton.getInstance().getPopularTab();
    }

    @Override
    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        // A new listener is created on each call and is given this fragment.
        return new TabPageChangeListener(this);
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> tabs = new ArrayList<>();
        // Tabs are inserted at explicit indices 0, 1 and 2, so list position is tab position;
        // reordering these lines changes the tab order.
        tabs.add(0, new FragmentTag(new TopArtistsFragment(), getResources().getString(R.string.Top_Artists).toUpperCase(Locale.getDefault())));
        tabs.add(1, new FragmentTag(new TopAlbumsFragment(), getResources().getString(R.string.Top_Albums).toUpperCase(Locale.getDefault())));
        tabs.add(2, new FragmentTag(new TopTracksFragment(), getResources().getString(R.string.Top_Tracks).toUpperCase(Locale.getDefault())));
        return tabs;
    }

    @Override
    protected int getTitleRes() { return R.string.Rhapsody_Popular; }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyPopularFragment";
    }
}
