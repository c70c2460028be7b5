/*
 * Shows one genre as a three-tab pager of suggested albums, albums and tracks, reading the genre
 * from its arguments in onCreate and giving each tab its own argument bundle. onCreate has to run
 * before getTitle or getTabs, since both read the genre field it sets. As a Refreshable host,
 * refresh looks up each page the pager adapter has already created, using that adapter's tag, and
 * forwards the call to every page that is itself Refreshable.
 */
package com.solrovia.playfi.juke.ui.genres;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.Genre;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenreDetailsFragment
        extends TabbedFragment
        implements Refreshable {

    private Genre genre;

    /**
     * Rebuilds the tag FragmentPagerAdapter gives a page it adds: the fixed prefix and number,
     * followed by the page position. refresh uses it to find a page in the child fragment manager;
     * for position 2 the tag ends in ':2'.
     */
    private static String getPageTag(int position) {
        return "android:switcher:2131362777:" + position;
    }

    @Override
    protected CharSequence getTitle() {
        return genre.getName();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke;
    }

    @Override
    protected String getFragmentName() {
        return "JukeGenreDetailsFragment";
    }

    @Override
    protected int getOffscreenPageLimit() {
        return -1;
    }

    @Override
    protected List<FragmentTag> getTabs() {

        List<FragmentTag> fragments = new ArrayList<>();

        Fragment suggestedAndAlbumsFragment = new SuggestedAndAlbumsFragment();
        Bundle suggestedAndAlbumsBundle = new Bundle();
        // Both album tabs use the same fragment class and get only the genre id. The album type in
        // the second extra is what makes one list suggested albums and the other plain albums.
        suggestedAndAlbumsBundle.putString("com.solrovia.playfi.juke.extra.genre_id", genre.getId());
        suggestedAndAlbumsBundle.putSerializable("com.solrovia.playfi.juke.extra.album_type", AlbumType.SUGGESTED);
        suggestedAndAlbumsFragment.setArguments(suggestedAndAlbumsBundle);

        Fragment albumsFragment = new SuggestedAndAlbumsFragment();
        Bundle albumsBundle = new Bundle();
        albumsBundle.putString("com.solrovia.playfi.juke.extra.genre_id", genre.getId());
        albumsBundle.putSerializable("com.solrovia.playfi.juke.extra.album_type", AlbumType.ALBUMS);
        albumsFragment.setArguments(albumsBundle);

        Fragment tracksFragment = new GenreTracksFragment();
        Bundle tracksFragmentBundle = new Bundle();
        // The track tab gets the whole serialized genre rather than its id, under the key
        // GenreTracksFragment reads in its own onCreate.
        tracksFragmentBundle.putSerializable("com.solrovia.playfi.juke.extra.genre_object", genre);
        tracksFragment.setArguments(tracksFragmentBundle);

        // Tabs are added at explicit indices 0 to 2, so the order suggested, albums, tracks
        // matches the page positions that getPageTag rebuilds.
        fragments.add(0, new FragmentTag(suggestedAndAlbumsFragment, getResources().getString(R.string.Suggested).toUpperCase(Locale.getDefault())));
        fragments.add(1, new FragmentTag(albumsFragment, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        fragments.add(2, new FragmentTag(tracksFragment, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));

        return fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a Genre under this key. With no arguments, getArguments
        // returns null and this line throws.
        genre = (Genre) getArguments().getSerializable("com.solrovia.playfi.juke.extra.genre_object");
    }

    @Override
    public void refresh() {
        PagerAdapter adapter = (FragmentPagerAdapter) getPagerAdapter();
        // Nothing is refreshed until the adapter exists and reports at least three pages. A page
        // not yet created is not found by its tag, and it is passed over because null is not
        // Refreshable.
        if (adapter != null && adapter.getCount() >= 3) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(i));
                if (fragment instanceof Refreshable) {
                    Refreshable refreshableFragment = (Refreshable) fragment;
                    refreshableFragment.refresh();
                }
            }
        }
    }

}
