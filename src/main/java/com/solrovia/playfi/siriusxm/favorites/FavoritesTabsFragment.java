/*
 * Builds the two favorites tabs, channels first and shows second, each with an upper-cased
 * localized title, and supplies the title, theme and name that the tab base class asks for.
 */
package com.solrovia.playfi.siriusxm.favorites;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tabbed fragment showing the user's Favorite Channels and Favorite Shows.
 */
public class FavoritesTabsFragment extends TabbedFragment {

    @Override
    protected List<FragmentTag> getTabItems() {
        List<FragmentTag> fragments = new ArrayList<>();
        // A new fragment instance is made on every call, and explicit indices fix channels at 0
        // and shows at 1.
        fragments.add(0, new FragmentTag(new FavoriteChannelsFragment(), getString(R.string.Channels).toUpperCase(Locale.getDefault())));
        fragments.add(1, new FragmentTag(new FavoriteShowsFragment(), getString(R.string.Shows).toUpperCase(Locale.getDefault())));

        return fragments;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFragmentName() {
        return "SiriusFavoritesFragment";
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }
}
