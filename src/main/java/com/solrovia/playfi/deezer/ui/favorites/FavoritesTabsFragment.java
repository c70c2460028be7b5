/*
 * Hosts the Deezer favorites screen as two tabs, favorite artists first and favorite radios
 * second, each backed by a new fragment instance, under the My Favorite Radio title and the Deezer
 * theme.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoritesTabsFragment extends TabbedFragment {

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> tags = new ArrayList<>();

        // Tab order follows the insert indexes, so artists are tab 0 and radios are tab 1; labels
        // are upper-cased with the device's default locale.
        tags.add(0, new FragmentTag(new FavoriteArtistsFragment(), getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        tags.add(1, new FragmentTag(new FavoriteRadiosFragment(), getResources().getString(R.string.Genres).toUpperCase(Locale.getDefault())));

        return tags;
    }

    @Override
    protected int getTitleResId() {
        return R.string.My_Favorite_Radio;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerFavoriteChannelsFragment";
    }
}
