/*
 * Shows the Deezer main menu. It has eight fixed entries, and a click is mapped by its position to
 * a broadcast intent that names the screen to open. The Flow entry either reopens the now-playing
 * radio screen or starts Flow, depending on what is playing in the active zone. speakerManager is
 * set in c and read in openFlow, so openFlow must not run before c. The order of the list from
 * buildMenuItems and the positions in onMenuItemClick must stay in step.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SearchMenuHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to handle showing Deezer options.
 */
public class DeezerMainMenuFragment extends SearchMenuHost {

    /**
     * Null until c runs; openFlow uses it to find the active zone.
     */
    private ApplicationSingleton speakerManager;

    private void openFlow() {
        boolean canLaunchNowPlaying = false;
        PlayerManager playerManager = PlayerManager.getInstance();

        // The now-playing screen is reopened only when the active zone is playing or paused, the
        // source is DEEZER_RADIO, and the radio mode is USER_RADIO. A paused artist radio, for
        // example, starts Flow again instead.
        if (playerManager.isPlaying(speakerManager.getActiveZone()) || playerManager.isPaused(speakerManager.getActiveZone())) {
            // If a service is playing or paused
            if (playerManager.getPlaybackSource(speakerManager.getActiveZone()) == PlaybackSource.DEEZER_RADIO) {
                // If the service playing is Deezer
                if (DeezerManager.getInstance().getRadioType() == DeezerRadioMode.USER_RADIO) {
                    // If Deezer is playing Flow
                    canLaunchNowPlaying = true;
                }
            }
        }

        if (canLaunchNowPlaying) {
            openNowPlayingRadio();
        } else {
            launchFlow();
        }
    }

    /**
     * Starts Flow station.
     */
    private void launchFlow() {
        DeezerSingleton.getInstance().playRadio(null, getBroadcastManager());
    }

    /**
     * Opens the NowPlayingRadio screen.
     */
    private void openNowPlayingRadio() {
        Intent intent = new Intent();
        // The action string alone picks the screen; the intent carries no extras.
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    // Sets the up indicator of the action bar from the theme.
    @Override
    public void onDestroyView() {
        FragmentActivity actv = getActivity();
        if (actv instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) actv).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(ApplicationSingleton.resolveAttribute(requireContext(), R.attr.homeAsUpIndicator));
            }
        }

        super.onDestroyView();
    }

    //region Lifecycle Methods

    @Override
    public void onResume() {
        super.onResume();

        // The shared menu helper is reset after the superclass call.
        DeezerSingleton.getInstance().getMenuHelper().reset();
    }

    //endregion

    //region Internal Methods for SearchMenuHost

    /**
     * Builds the Deezer main menu entries.
     * @return List of items for the fragment.
     */
    @Override
    protected List<ListItem> buildMenuItems() {
        // Index order here is what onMenuItemClick expects: Flow at 0 through Settings at 7.
        // Adding or moving an entry shifts every later position.
        List<ListItem> menuItems = new ArrayList<>();
        ListItem item;
        //Flow
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Flow));
        // The sort key carries the drawable resource id of the entry's icon.
        item.setSortKey(R.drawable.deezer_menu_icon_flow);
        menuItems.add(item);

        //Explore
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Explore));
        item.setSortKey(R.drawable.deezer_menu_icon_explore);
        menuItems.add(item);

        //Charts
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Charts));
        item.setSortKey(R.drawable.deezer_menu_icon_charts);
        menuItems.add(item);

        //Radio Channels
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Radio_Channels));
        item.setSortKey(R.drawable.deezer_menu_icon_radio);
        menuItems.add(item);

        //My Playlists
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.My_Playlists));
        item.setSortKey(R.drawable.deezer_menu_icon_playlists);
        menuItems.add(item);

        //My Albums
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.My_Albums));
        item.setSortKey(R.drawable.deezer_menu_icon_albums);
        menuItems.add(item);

        //My MP3
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.My_MP3));
        item.setSortKey(R.drawable.deezer_menu_icon_mymp3);
        menuItems.add(item);

        //Settings
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Settings));
        item.setSortKey(R.drawable.deezer_menu_icon_settings);
        menuItems.add(item);

        return menuItems;
    }

    @Override
    protected void onMenuItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The click is chosen by position, not by the item; for example, position 3 sends the
        // radio category action. Positions above 7 do nothing.
        switch (position) {
            case 0:
                openFlow();
                break;
            case 1:
                //launch explore
                Intent explore = new Intent();
                explore.setAction("com.solrovia.playfi.deezer.launch_explore_fragment");
                getBroadcastManager().sendBroadcast(explore);
                break;
            case 2:
                //launch charts
                Intent charts = new Intent();
                charts.setAction("com.solrovia.playfi.deezer.launch_charts_fragment");
                getBroadcastManager().sendBroadcast(charts);
                break;
            case 3:
                //launch Radio Category
                Intent radioChannels = new Intent();
                radioChannels.setAction("com.solrovia.playfi.deezer.launch_radio_category");
                getBroadcastManager().sendBroadcast(radioChannels);
                break;
            case 4:
                //launch My Playlists
                Intent myPlaylists = new Intent();
                myPlaylists.setAction("com.solrovia.playfi.deezer.launch_my_playlists");
                getBroadcastManager().sendBroadcast(myPlaylists);
                break;
            case 5:
                //launch My Albums
                Intent myAlbums = new Intent();
                myAlbums.setAction("com.solrovia.playfi.deezer.launch_my_albums");
                getBroadcastManager().sendBroadcast(myAlbums);
                break;
            case 6:
                //launch My MP3
                Intent myMP3 = new Intent();
                myMP3.setAction("com.solrovia.playfi.deezer.launch_my_mp3");
                getBroadcastManager().sendBroadcast(myMP3);
                break;
            case 7:
                //launch Settings
                Intent settings = new Intent();
                settings.setAction("com.solrovia.playfi.deezer.launch_settings_fragment");
                getBroadcastManager().sendBroadcast(settings);
                break;
            default:
                break;
        }
    }

    @Override
    protected CharSequence getTitle() {
        // The title text is empty, even though isTitleEnabled returns true.
        return "";
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getSearchAction() {
        // This action string is what the SearchMenuHost search menu sends.
        return "com.solrovia.playfi.deezer.search_fragment";
    }

    @Override
    protected Drawable getNavigationIcon() {
        //Setup nav/up icon
        TypedValue outValue = new TypedValue();
        // Resolving with true follows attribute references, so resourceId holds the drawable for
        // ab_main_icon. That drawable is combined with the small back arrow.
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        final int iconRes = outValue.resourceId;
        return ApplicationSingleton.buildNavigationIcon(getResources(), ApplicationSingleton.resolveAttribute(requireContext(), R.attr.ic_arrow_back_small), iconRes);
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFragmentTag() {
        // The tag is a fixed string, so every instance uses the same tag.
        return "DeezerMainMenuFragment";
    }

    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application singleton is saved here after the superclass has handled the context.
        speakerManager = ApplicationSingleton.getInstance();
    }
}
