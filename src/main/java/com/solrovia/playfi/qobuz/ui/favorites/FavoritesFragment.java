/*
 * Builds the Qobuz favorites screen as three tabs in a fixed order, Albums, Tracks and Artists,
 * whose titles are upper-cased. Its refresh finds the tab fragments that the view pager has
 * already created, using the pager's tag scheme, and calls refresh on each one that is
 * Refreshable.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tabbed fragment housing three tabs: Albums, Tracks, and Artists. These tabs each display the relative favorite
 * Qobuz items of the user.
 *
 */
public class FavoritesFragment extends TabbedFragment implements Refreshable {

    @Override
    protected int getTitleResId() {
        return R.string.Favourites;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getFragmentName() {
        return "QobuzFavoritesFragment";
    }

    @Override
    protected List<FragmentTag> getTabItems() {
        // The list index is the tab position, so this order must match the positions that tabTag
        // looks up in refresh.
        List<FragmentTag> tabItems = new ArrayList<>();
        // Titles are upper-cased with the device's default locale, so the result can vary by
        // language.
        tabItems.add(0, new FragmentTag(new FavoriteAlbumsFragment(), getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        tabItems.add(1, new FragmentTag(new FavoriteTracksFragment(), getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        tabItems.add(2, new FragmentTag(new FavoriteArtistsFragment(), getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        return tabItems;
    }

    @Override
    public void refresh() {
        // The cast assumes TabbedFragment supplies a FragmentPagerAdapter; a null adapter means no
        // pages exist and nothing is refreshed.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter)getPagerAdapter();
        // Refreshing requires at least three pages, one for each tab built in getTabItems.
        if(adapter != null && adapter.getCount() >= 3) {
            for(int i = 0; i < adapter.getCount(); i++) {
                // Tabs that the pager has not created yet return null and are skipped, so they
                // load on first display instead.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tabTag(i));
                if(fragment != null && fragment instanceof Refreshable) {
                    ((Refreshable)fragment).refresh();
                }
            }
        }
    }

    // Tag under which the view pager stores the fragment of a tab.
    private static String tabTag(int position) {
        // For example, position 1 yields "android:switcher:", then the pager id, then ":1", which
        // finds the Tracks tab.
        return "android:switcher:" + R.id.pager + ":" + position;
    }
}
