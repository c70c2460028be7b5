/*
 * Hosts the local music browser as seven tabs in a fixed order: Songs, Artists, Albums, Playlists,
 * Genres, Podcasts and Folders. The starting tab comes from an index saved in shared preferences.
 * PageSelectionListener rewrites that index each time a page is selected, so reopening the screen
 * returns to the last tab. The title, theme, home icon and page listener reach the TabbedFragment
 * base class through the overridden getters.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Container fragment for browsing Local media categories by tabs.
 */
public class LocalMusicTabsFragment extends TabbedFragment {

    /**
     * Preference key for the last selected tab index. PageSelectionListener writes the same
     * literal, so the two must change together.
     */
    private final String lastCategoryKey = "MediaBrowserLastKnownBrowsingCategory";

    @Override
    public void onDestroyView() {
        // Once the view is gone, the action bar's up indicator is set back to the theme's
        // homeAsUpIndicator in place of the icon used while these tabs were shown.
        super.onDestroyView();
        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(ApplicationSingleton.getThemeResourceId(
                        getThemedContext(), R.attr.homeAsUpIndicator
                ));
            }
        }
    }

    @Override
    protected int getCurrentPageIndex() {
        // Mode 0 is Context.MODE_PRIVATE. With nothing saved the index is 0, which is the Songs
        // tab; the index follows the order of buildTabs, so 6 opens Folders.
        SharedPreferences preference = getActivity().getSharedPreferences("com.dish.playfi.applicationpreferences", 0);
        int position = preference.getInt(lastCategoryKey,0);

        AppLog.debug(logTag, "getCurrentPageIndex - " + position);
        return position;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);
    }

    @Override
    protected Drawable getHomeIcon() {
        // Joins the themed back arrow and the music list icon into one drawable.
        return ApplicationSingleton.combineArtDrawables(
                getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.music_player_list_icon
        );
    }

    @Override
    protected ViewPager.OnPageChangeListener createPageChangeListener() {
        // Saves each selected page so getCurrentPageIndex can restore it.
        return new PageSelectionListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.Music;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected String getFragmentTag() {
        return "LocalMusicTabsFragment";
    }

    @Override
    protected List<FragmentTag> buildTabs() {
        Resources resources = getResources();
        Locale locale = Locale.getDefault();
        // Titles are upper-cased with the default locale, so the casing rules follow the device
        // language.
        String songsTitle = resources.getString(R.string.Songs).toUpperCase(locale);
        String artistsTitle = getString(R.string.Artists).toUpperCase(locale);
        String albumsTitle = getString(R.string.Albums).toUpperCase(locale);
        String playlistTitle = resources.getString(R.string.Playlists).toUpperCase(locale);
        String genresTitle = getString(R.string.Genres).toUpperCase(locale);
        String podcastTitle = getString(R.string.Podcasts).toUpperCase(locale);
        String foldersTitle = getString(R.string.Folders).toUpperCase(locale);


        // The order here defines the page indices saved in preferences, so reordering the tabs
        // changes which tab a saved index opens.
        List<FragmentTag> fragments = new ArrayList<>();
        fragments.add(new FragmentTag(createSongsFragment(), songsTitle));
        fragments.add(new FragmentTag(new ArtistsFragment(), artistsTitle));
        fragments.add(new FragmentTag(new AlbumsFragment(), albumsTitle));
        fragments.add(new FragmentTag(new PlaylistsFragment(), playlistTitle));
        fragments.add(new FragmentTag(new GenresTab(), genresTitle));
        fragments.add(new FragmentTag(createPodcastsFragment(), podcastTitle));
        fragments.add(new FragmentTag(new FoldersTab(), foldersTitle));
        return fragments;
    }

    private SongsFragment createSongsFragment() {
        SongsFragment songsFragment = new SongsFragment();
        return songsFragment;
    }

    private PodcastsFragment createPodcastsFragment() {
        PodcastsFragment podcastsFragment = new PodcastsFragment();
        return podcastsFragment;
    }
}
