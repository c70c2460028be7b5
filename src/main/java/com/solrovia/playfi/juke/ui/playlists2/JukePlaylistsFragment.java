/*
 * Tab screen with two Juke playlist pages. Both pages are JukeAndMostPopularFragment instances
 * that differ only in the playlist type passed as an argument. Tab titles are the localized
 * strings uppercased in the default locale.
 */
package com.solrovia.playfi.juke.ui.playlists2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class shows the Juke playlists as tabs: by Juke and most popular.
 */
public class JukePlaylistsFragment extends TabbedFragment {

    @Override
    protected String getLogTag() {
        return "JukePlaylistsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Playlists;
    }

    @Override
    protected List<FragmentTag> getPages() {
        // Build the list to be processed later.
        List<FragmentTag> pages = new ArrayList<FragmentTag>();

        // Playlist listing fragments, one per playlist type.
        Fragment byJukeFrag = new JukeAndMostPopularFragment();
        // Each page gets its own Bundle, and the key must match the one JukeAndMostPopularFragment
        // reads in onCreate.
        Bundle byJukeArgs = new Bundle();
        byJukeArgs.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.BY_JUKE);
        byJukeFrag.setArguments(byJukeArgs);

        Fragment mostPopularFrag = new JukeAndMostPopularFragment();
        Bundle mostPopularArgs = new Bundle();
        mostPopularArgs.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.MOST_POPULAR);
        mostPopularFrag.setArguments(mostPopularArgs);

        // The indexes fix the tab order: by-Juke first, most-popular second.
        pages.add(0, new FragmentTag(byJukeFrag, this.getResources().getString(R.string.By_Juke).toUpperCase(Locale.getDefault())));
        pages.add(1, new FragmentTag(mostPopularFrag, this.getResources().getString(R.string.Most_Popular).toUpperCase(Locale.getDefault())));

        return pages;
    }

}
