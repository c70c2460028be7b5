/*
 * Hosts an artist's albums, tracks and similar-artists pages as pager tabs, and gives each page
 * the same arguments bundle. The albums and tracks pages report when they are empty. Once both
 * have reported, a pop broadcast is sent through the application's LocalBroadcastManager. refresh
 * forwards to each created page that implements Refreshable, finding it by its pager tag.
 */
package com.solrovia.playfi.juke.ui.artist;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistTabsFragment extends TabbedFragment implements Refreshable {

    /**
     * Guards both flags, so the set-then-check in onAlbumsEmpty and onTracksEmpty cannot
     * interleave and lose the broadcast, whichever report comes second.
     */
    private final Object lock = new Object();
    private boolean albumsEmpty = false, tracksEmpty = false;

    @Override
    protected List<FragmentTag> createTabs() {
        ArrayList<FragmentTag> tabs = new ArrayList<>();

        Fragment albums = new ArtistAlbumsFragment();
        // All three pages share one arguments bundle, from which each reads the artist id, name or
        // favorite flag it needs.
        albums.setArguments(getArguments());
        Fragment tracks = new ArtistTracksFragment();
        tracks.setArguments(getArguments());
        Fragment similarArtists = new SimilarArtistsFragment();
        similarArtists.setArguments(getArguments());

        // Fixed indexes 0, 1 and 2 match the positions refresh looks up by tag; titles are
        // upper-cased in the default locale.
        tabs.add(0, new FragmentTag(albums, getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        tabs.add(1, new FragmentTag(tracks, getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        tabs.add(2, new FragmentTag(similarArtists, getString(R.string.Similar).toUpperCase(Locale.getDefault())));

        return tabs;
    }

    @Override
    protected CharSequence getHeaderTitle() {
        // Assumes arguments were set; a null bundle here throws.
        return getArguments().getString("com.solrovia.playfi.juke.extra.artist_name");
    }

    /**
     * Builds the tag under which the pager adapter adds the fragment at the given position.
     *
     * @param position position of the fragment in the pager
     * @return tag of the fragment in the fragment manager
     */
    private static String pagerFragmentTag(int position) {
        // Mirrors FragmentPagerAdapter's naming, so position 1 gives "android:switcher:" + the
        // viewpager id + ":1".
        return "android:switcher:" + R.id.viewpager + ":" + position;
    }

    void onAlbumsEmpty() {
        synchronized (lock) {
            albumsEmpty = true;
            // Each call made while tracksEmpty is already set sends the pop broadcast.
            if (tracksEmpty) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext().getApplicationContext()).sendBroadcast(new Intent().setAction("com.solrovia.playfi.juke.pop_artist_fragment_intent_action"));
            }
        }
    }

    void onTracksEmpty() {
        synchronized (lock) {
            tracksEmpty = true;
            // Each call made while albumsEmpty is already set sends the pop broadcast.
            if (albumsEmpty) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext().getApplicationContext()).sendBroadcast(new Intent().setAction("com.solrovia.playfi.juke.pop_artist_fragment_intent_action"));
            }
        }
    }


    @Override
    public void refresh() {
        // Ask all fragments in pager for said fragments to refresh content
        FragmentPagerAdapter tabsAdapter = (FragmentPagerAdapter) getPagerAdapter();
        // Runs only when the adapter has at least three pages.
        if (tabsAdapter != null && tabsAdapter.getCount() >= 3) {
            for (int i = 0; i < tabsAdapter.getCount(); i++) {
                // Pages the adapter has not created yet give null here, fail the instanceof test
                // and are skipped, as are pages that do not implement Refreshable.
                Fragment listFragment = getChildFragmentManager().findFragmentByTag(pagerFragmentTag(i));
                if (listFragment instanceof Refreshable) {
                    ((Refreshable) listFragment).refresh();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected boolean hasTabs() {
        return true;
    }

    @Override
    protected String getScreenTag() {
        return "JukeArtistFragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }
}
