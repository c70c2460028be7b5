/*
 * Builds a fixed four-row text list for the KKBox library and, when a row is tapped, sends a local
 * broadcast whose action names the screen to open; whatever receives that action does the
 * navigation. The base list fragment pulls the rows, title, theme and back behaviour through the
 * overridden hooks. onAttach must run before any click so the broadcast manager field is set.
 * onItemClick depends on the click position matching the order in which getDummyItems adds rows.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Lists the KKBox "My Library" sections and opens the selected one.
 */

public class MyLibraryFragment extends AbsDummyListFragment {

    /**
     * Set in onAttach from the base class's broadcast manager and used by every click branch, so
     * it is null until the fragment is attached.
     */
    private LocalBroadcastManager launcher;

    @Override
    protected String getFragmentName() {
        return "KKBoxMyLibraryFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected CharSequence getTitle() {
        return "My Library";
    }

    /**
     * Wraps a title in a plain single-text row with no subtext.
     */
    private ListItem createTextItem(String title) {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        item.setText(title);
        return item;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // The order of the additions below is the position contract for onItemClick: 0 songs, 1
        // albums, 2 playlists, 3 stations. Reordering or inserting a row means changing the switch
        // to match.
        Resources resources = getResources();
        List<ListItem> options = new ArrayList<>();

        // Add dummy  Collected Songs option to the list.
        options.add(createTextItem(resources.getString(R.string.Collected_Songs)));

        // Add dummy  Collected Albums option to the list.
        options.add(createTextItem(resources.getString(R.string.Collected_Albums)));

        // Add dummy Collected Playlists option to the list.
        options.add(createTextItem(resources.getString(R.string.Collected_Playlists)));

        // Add dummy Favorite Stations option to the list.
        options.add(createTextItem(resources.getString(R.string.Favorite_Stations)));

        return options;
    }

    @Override
    protected View onCreateView(Context inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity returns null while the fragment is detached, and only an AppCompatActivity
        // host has a support action bar, so any other host skips this setup.
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity != null) {
            if (fragmentActivity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                ActionBar actionBar = appCompatActivity.getSupportActionBar();

                if (actionBar != null) {
                    // Shows the fragment title and enables the home button, which goes with
                    // isBackEnabled returning true.
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
            }
        }

        // The base class still builds the list view; this override only adjusts the action bar
        // first.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached once here so each click reuses the same manager.
        launcher = getBroadcastManager();
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem item) {
        // i is the row position; any value outside 0–3 matches no case and sends nothing.
        switch (i) {
            case 0:
                Intent collectedSongs = new Intent();
                collectedSongs.setAction("com.solrovia.playfi.kkbox.collected_songs_fragment");
                // Sent through the local broadcast manager, so it is delivered only to receivers
                // in this app process.
                launcher.sendBroadcast(collectedSongs);
                break;
            case 1:
                Intent collectedAlbums = new Intent();
                collectedAlbums.setAction("com.solrovia.playfi.kkbox.collected_albums_fragment");
                launcher.sendBroadcast(collectedAlbums);
                break;
            case 2:
                Intent collectedPlaylists = new Intent();
                collectedPlaylists.setAction("com.solrovia.playfi.kkbox.collected_playlists_fragment");
                launcher.sendBroadcast(collectedPlaylists);
                break;
            case 3:
                Intent collectedPlaylistsArtist = new Intent();
                collectedPlaylistsArtist.setAction("com.solrovia.playfi.kkbox.favorite_stations_fragment");
                launcher.sendBroadcast(collectedPlaylistsArtist);
                break;
        }
    }
}
