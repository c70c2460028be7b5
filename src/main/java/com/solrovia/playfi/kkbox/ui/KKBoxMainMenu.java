/*
 * Shows the KKBox main menu as a fixed list of seven entries on a SearchMenuHost, with a combined
 * back-arrow and logo header and a search menu. A tap is turned into a broadcast whose action
 * string KKBoxActivityReceiver maps to a fragment on the activity. The list position is the only
 * link between an entry and its action. The order built in buildMenuItems must therefore match the
 * cases in onItemClick. For example, position 3 builds Radio and sends radio_fragment, which the
 * receiver turns into showRadioFragment.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SearchMenuHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu of the KKBox service.
 */
public class KKBoxMainMenu extends SearchMenuHost {

    /**
     * Assigned in onAttach, so it is null before attachment; the Hits, Playlists, Library and
     * Settings cases send through this field, while Charts, Featured and Radio fetch a fresh one
     * with getLocalBroadcastManager.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Sets the action bar's home-as-up indicator from the theme.
     */
    @Override
    public void configureActionBar(){
        // The parent setup runs first, and the indicator below is set only when the host is an
        // AppCompatActivity with a non-null action bar.
        super.configureActionBar();
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity){
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar appCompatActionBar = appCompatActivity.getSupportActionBar();
            if(appCompatActionBar != null) {
                appCompatActionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(requireContext(), R.attr.homeAsUpIndicator));
            }
        }
    }

    @Override
    protected List<ListItem> buildMenuItems() {
        Resources res = getResources();
        List<ListItem> items = new ArrayList<>();
        // This order fixes the positions 0 to 6 that onItemClick switches on; inserting or moving
        // an entry shifts every later case.
        items.add(createMenuItem(res.getString(R.string.Hits), R.drawable.kkbox_main_menu_hits));
        items.add(createMenuItem(res.getString(R.string.Charts), R.drawable.kkbox_main_menu_charts));
        items.add(createMenuItem(res.getString(R.string.Rhapsody_Featured), R.drawable.kkbox_main_menu_featured));
        items.add(createMenuItem(res.getString(R.string.Radio), R.drawable.kkbox_main_menu_radio));
        items.add(createMenuItem(res.getString(R.string.My_Playlists), R.drawable.kkbox_main_menu_playlist));
        items.add(createMenuItem(res.getString(R.string.My_Library), R.drawable.kkbox_main_menu_library));
        items.add(createMenuItem(res.getString(R.string.Settings), R.drawable.kkbox_main_menu_settings));
        return items;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        // The two action bar calls are made only for an AppCompatActivity host with an action bar;
        // the parent builds the actual view either way.
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity){
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar appCompActionBar = appCompatActivity.getSupportActionBar();
            if(appCompActionBar != null){
                appCompActionBar.setDisplayShowTitleEnabled(true);
                appCompActionBar.setHomeButtonEnabled(true);
            }
        }
        return super.createView(context, parent, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = getLocalBroadcastManager();
    }

    @Override
    protected Drawable getHeaderLogo() {
        // Draws the theme's small back arrow beside the KKBox header logo as one drawable.
        return AppSession.combineArtDrawables(getResources(), AppSession.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), R.drawable.kk_header_logo);
    }

    private ListItem createMenuItem(String title, int iconId){
        ListItem menuItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        // The drawable resource id is stored as the item's sort key; no other field of the item is
        // given the icon.
        menuItem.setSortKey(iconId);
        menuItem.setTitle((CharSequence) title);
        return menuItem;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {

        // Positions outside 0 to 6 match no case and send nothing.
        switch(position){
            case 0: //Hits
                Intent hitsIntent = new Intent();
                hitsIntent.setAction("com.solrovia.playfi.kkbox.launch_hits_fragment");
                localBroadcastManager.sendBroadcast(hitsIntent);
                break;
            case 1: //Charts
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.charts");
                getLocalBroadcastManager().sendBroadcast(intent);
                break;
            case 2: //Featured
                Intent featuredIntent = new Intent();
                featuredIntent.setAction("com.solrovia.playfi.kkbox.featured");
                getLocalBroadcastManager().sendBroadcast(featuredIntent);
                break;
            case 3: //Radio
                Intent radioIntent = new Intent();
                radioIntent.setAction("com.solrovia.playfi.kkbox.radio_fragment");
                getLocalBroadcastManager().sendBroadcast(radioIntent);
                break;
            case 4: //Playlists
                Intent myPlaylistsIntent = new Intent();
                myPlaylistsIntent.setAction("com.solrovia.playfi.kkbox.my_playlists_fragment");
                localBroadcastManager.sendBroadcast(myPlaylistsIntent);
                break;
            case 5: //Library
                Intent libraryIntent = new Intent();
                libraryIntent.setAction("com.solrovia.playfi.kkbox.my_library_fragment");
                localBroadcastManager.sendBroadcast(libraryIntent);
                break;
            case 6: //Settings
                Intent settingsIntent = new Intent();
                settingsIntent.setAction("com.solrovia.playfi.kkbox.settings_fragment");
                localBroadcastManager.sendBroadcast(settingsIntent);
                break;
        }
    }

    @Override
    protected CharSequence getTitle() {
        // An empty title is returned because showsHeader is true and the header shows
        // getHeaderLogo instead.
        return "";
    }

    @Override
    protected boolean showsHeader() {
        return true;
    }

    @Override
    protected boolean showsSearch() {
        return true;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.kkbox_search_menu;
    }

    @Override
    protected String getSearchAction() {
        // This action matches the receiver's search_fragment case, which opens the search fragment
        // on the activity.
        return "com.solrovia.playfi.kkbox.search_fragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_KKBox_MainMenu;
    }

    @Override
    protected String getFragmentTag() {
        return "KKBoxMainMenuFragment";
    }

}
