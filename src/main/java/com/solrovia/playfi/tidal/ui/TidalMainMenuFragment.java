/*
 * Shows the Tidal main menu as seven fixed rows and turns a tap into a broadcast of the matching
 * navigation action. getListItems builds the rows in the same order as TidalMainMenuPosition, and
 * onItemClick maps the tapped position back through fromIndex. Three entries first check that
 * TidalManager has already loaded the data they need, and show a loading toast otherwise. The
 * fragment also refreshes the library manager in c(Bundle) and supplies its title, theme and
 * navigation icon.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.SearchMenuHost;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that presents the user with options in the Tidal service.  Such as "Playlists", "My Music", "Settings," etc.
 */
public class TidalMainMenuFragment extends SearchMenuHost {

    /**
     * Constants that represent the position of the option
     * Used to determine what to do when the user taps on a particular item.
     */
    enum TidalMainMenuPosition {
        /**
         * Declaration order is the contract: each constant's ordinal must equal the row index
         * produced by getListItems, so reordering either side sends taps to the wrong screen.
         */
        TIDAL_WHATS_NEW_POSITION,
        TIDAL_RISING_POSITION,
        TIDAL_DISCOVERY_POSITION,
        TIDAL_PLAYLISTS_POSITION,
        TIDAL_GENRES_POSITION,
        TIDAL_MY_MUSIC_POSITION,
        TIDAL_SETTINGS_POSITION;

        static TidalMainMenuPosition fromIndex(int index) {
            // values() builds a fresh array on each call; an index outside 0–6 throws
            // ArrayIndexOutOfBoundsException rather than returning null.
            return values()[index];
        }

    }

    /**
     * Sets the home-as-up indicator resolved from the theme.
     * {@inheritDoc}
     */
    @Override
    public void setUpActionBar() {
        // Set the main icon
        FragmentActivity activity = getActivity();
        // The theme's homeAsUpIndicator is applied only when the host is an AppCompatActivity;
        // other hosts skip it and go straight to the superclass.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(ApplicationSingleton.getThemeResourceId(getContext(), R.attr.homeAsUpIndicator));
        }

        super.setUpActionBar();
    }

    /**
     * Create the list of available options in the main menu.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Row order here defines the positions onItemClick receives, so it must follow
        // TidalMainMenuPosition exactly.
        List<ListItem> list = new ArrayList<>();

        // "What's New"
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_Whats_New));
        // Each row stores its icon drawable resource id through setSortKey.
        item.setSortKey(R.drawable.tidal_list_icon_whats_new);
        list.add(item);

        //"Rising"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_Rising));
        item.setSortKey(R.drawable.tidal_list_icon_tidal_rising);
        list.add(item);

        //"Discovery"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_Discovery));
        item.setSortKey(R.drawable.tidal_list_icon_tidal_discovery);
        list.add(item);

        // "Moods"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_Moods));
        // The Moods row sits at TIDAL_PLAYLISTS_POSITION and reuses the playlists icon; tapping it
        // sends the playlists_main_fragment action.
        item.setSortKey(R.drawable.tidal_list_icon_playlists);
        list.add(item);

        // "Genres"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_Genres));
        item.setSortKey(R.drawable.tidal_list_icon_genres);
        list.add(item);

        // "My Collections"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Tidal_My_Collection));
        item.setSortKey(R.drawable.tidal_list_icon_my_music);
        list.add(item);

        // "Settings"
        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Settings));
        item.setSortKey(R.drawable.tidal_list_icon_settings);
        list.add(item);

        return list;
    }

    /**
     * Opens up the appropriate fragment based on the user's position
     * <p>
     * Also checks if certain fragments are available before trying to
     * open them.
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem clickedItem) {
        TidalManager tidalManager = TidalManager.getInstance();
        // Starts true and is cleared by every branch that acts, so it stays true only when one of
        // the data checks below fails.
        boolean failedAccessCheck = true;

        switch (TidalMainMenuPosition.fromIndex(position)) {

            //Launch "What's New" UI if the genre list has been retrieved.
            case TIDAL_WHATS_NEW_POSITION:
                // Each link of the chain is checked, so a null genre list, a null genre array or
                // an empty array all count as not loaded. Example: a list with zero genres leaves
                // failedAccessCheck true and shows the loading toast.
                if (tidalManager.getGenreList() != null && tidalManager.getGenreList().getGenres() != null && tidalManager.getGenreList().getGenres().length > 0) {
                    Intent whatsNew = new Intent();
                    whatsNew.setAction("com.solrovia.playfi.tidal.whats_new_fragment");
                    getBroadcastManager().sendBroadcast(whatsNew);
                    failedAccessCheck = false;
                }
                break;

            // Launch "Rising" sub-section if the featured genres have been retrieved.
            case TIDAL_RISING_POSITION:
                // Gated only on getFeaturedGenres() being non-null; any non-null value opens the
                // screen.
                if (tidalManager.getFeaturedGenres() != null) {
                    Intent rising = new Intent();
                    rising.setAction("com.solrovia.playfi.tidal.rising_fragment");
                    getBroadcastManager().sendBroadcast(rising);
                    failedAccessCheck = false;
                }
                break;

            //Launch "Discovery" UI if the genre list has been retrieved.
            case TIDAL_DISCOVERY_POSITION:
                // Uses getGenres(), a different accessor from the getGenreList() checked for
                // What's New.
                if (tidalManager.getGenres() != null) {
                    Intent discovery = new Intent();
                    discovery.setAction("com.solrovia.playfi.tidal.discovery_fragment");
                    getBroadcastManager().sendBroadcast(discovery);
                    failedAccessCheck = false;
                }
                break;

            // Launch "Moods" sub-section.
            case TIDAL_PLAYLISTS_POSITION:
                // The remaining entries open without any data check.
                Intent moods = new Intent();
                moods.setAction("com.solrovia.playfi.tidal.playlists_main_fragment");
                getBroadcastManager().sendBroadcast(moods);
                failedAccessCheck = false;
                break;

            // Launch "Genres" sub-section.
            case TIDAL_GENRES_POSITION:
                Intent genres = new Intent();
                genres.setAction("com.solrovia.playfi.tidal.genres_main_fragment");
                getBroadcastManager().sendBroadcast(genres);
                failedAccessCheck = false;
                break;

            //Launch "My Music" UI.
            case TIDAL_MY_MUSIC_POSITION:
                Intent myMusic = new Intent();
                myMusic.setAction("com.solrovia.playfi.tidal.my_music_fragment");
                getBroadcastManager().sendBroadcast(myMusic);
                failedAccessCheck = false;
                break;

            //Launch the "Settings" UI.
            case TIDAL_SETTINGS_POSITION:
                Intent setting = new Intent();
                setting.setAction("com.solrovia.playfi.tidal.settings_fragment");
                getBroadcastManager().sendBroadcast(setting);
                failedAccessCheck = false;
                break;

            //Unknown position.
            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                // Clears the flag so the loading toast is not shown on top of this one.
                failedAccessCheck = false;
                break;
        }

        if (failedAccessCheck) {
            // Reached only when one of the three gated entries found its data missing.
            Toast.makeText(getActivity(), R.string.Tidal_Loading_Contents, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the library once the activity is created.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time c(Bundle) runs, this menu asks the library manager to refresh.
        com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().refresh();
    }

    /**
     * Return the main menu title name.
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getTitle() {
        // toUpperCase() without a Locale uses the device's default locale.
        return getResources().getString(R.string.Tidal).toUpperCase();
    }

    /**
     * Returns the back arrow combined with the main icon of the current theme.
     * {@inheritDoc}
     */
    @Override
    protected Drawable getNavigationIcon() {
        TypedValue resolvedAttr = new TypedValue();
        Context context = getContext();

        // Get the correct icon based on whatever theme is being applied.
        context.getTheme().resolveAttribute(R.attr.ab_main_icon, resolvedAttr, true);
        // resourceId is 0 if the theme does not resolve ab_main_icon, and that 0 is passed on to
        // combineArtDrawables.
        int natural = resolvedAttr.resourceId;
        int backArrow = ApplicationSingleton.getThemeResourceId(context, R.attr.ic_arrow_back_small);
        return ApplicationSingleton.combineArtDrawables(getResources(), backArrow, natural);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_MainMenu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "TidalMainMenuFragment";
    }

    /**
     * Swipe is enabled.
     * {@inheritDoc}
     */
    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Pull-to-refresh enabled.
     * {@inheritDoc}
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
