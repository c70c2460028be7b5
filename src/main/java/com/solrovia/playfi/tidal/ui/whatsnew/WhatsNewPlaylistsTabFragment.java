/*
 * Creates one WhatsNewPlaylistsFragment tab for each genre flagged as having playlists. Each tab
 * receives its genre through the fragment arguments and is labelled with the upper-cased genre
 * name. The genre list is the one WhatsNewBaseFragment.onCreate stored, and the tab order follows
 * the genre array.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows a tab of What's New playlists for each genre that has playlists.
 */
public class WhatsNewPlaylistsTabFragment extends WhatsNewBaseFragment {

    @Nullable
    @Override
    protected List<FragmentTag> createTabs() {
        // Stays empty when the genre set or its array is missing.
        List<FragmentTag> fragments = new ArrayList<>();
        int position = 0;

        // display a tab for each genre that has playlists
        if(genres != null && genres.getGenres() != null) {
            Genre[] genresList = genres.getGenres();
            for (Genre genre : genresList) {
                if (genre.isHasPlaylists()) {
                    Fragment fragment = new WhatsNewPlaylistsFragment();
                    Bundle data = new Bundle();
                    // The key must match the one WhatsNewPlaylistsFragment.onCreate reads, since
                    // that fragment needs the genre.
                    data.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                    fragment.setArguments(data);
                    // position grows with each added tab, so each tab is appended; the label is
                    // upper-cased in the default locale.
                    fragments.add(position++, new FragmentTag(fragment, genre.getName().toUpperCase(Locale.getDefault())));
                }
            }
        }

        return fragments;
    }

    @Override
    protected int getTitleResId() {
        // The tab screen's title is the Playlists string resource.
        return R.string.Playlists;
    }

    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewPlaylistSlidingTabFragment";
    }
}
