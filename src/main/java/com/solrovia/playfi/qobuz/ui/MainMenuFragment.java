/*
 * Presents the top-level Qobuz menu as five fixed rows and turns a row tap into a broadcast whose
 * action QobuzActivityReceiver maps to a screen. Row order in getListItems and the positions in
 * onListItemClick must stay aligned. The action bar shows a combined back-arrow and logo icon with
 * an empty title, search sends its own action, and the Ea override resets the shared Qobuz session
 * held by QobuzFactory.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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
 * The main menu fragment for the Qobuz Activity. This class provides the main menu view which houses links to all other
 * nodes of interaction (for example Discover, Playlists, Favorites etc.)
 */
public class MainMenuFragment extends SearchMenuHost {
    @Override
    public void onDestroyView() {
        // The home indicator is replaced from the theme's homeAsUpIndicator attribute before the
        // superclass runs; this is skipped when the host is not an AppCompatActivity or has no
        // action bar.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            // Update the action bar back toggle button.
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(requireContext(), R.attr.homeAsUpIndicator));
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The session held by QobuzFactory is reset every time this runs, after the superclass
        // behavior.
        QobuzFactory.getInstance().getSession().reset();
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // Show the main menu options.
        List<ListItem> listItemList = new ArrayList<>();

        ListItem discoverItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        discoverItem.setTitle((CharSequence) getResources().getString(R.string.Juke_Discover));
        discoverItem.setIconResId(R.drawable.qobuz_menu_icon_discover);
        listItemList.add(discoverItem);

        ListItem playlistItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        playlistItem.setTitle((CharSequence) getResources().getString(R.string.Juke_Playlists));
        playlistItem.setIconResId(R.drawable.qobuz_menu_icon_playlist);
        listItemList.add(playlistItem);

        ListItem favoritesItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        favoritesItem.setTitle((CharSequence) getResources().getString(R.string.Favourites));
        favoritesItem.setIconResId(R.drawable.qobuz_menu_icon_favorites);
        listItemList.add(favoritesItem);

        ListItem purchasesItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        purchasesItem.setTitle((CharSequence) getResources().getString(R.string.Purchases));
        purchasesItem.setIconResId(R.drawable.qobuz_menu_icon_purchased);
        listItemList.add(purchasesItem);

        ListItem settingsItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        settingsItem.setTitle((CharSequence) getResources().getString(R.string.Settings));
        settingsItem.setIconResId(R.drawable.qobuz_menu_icon_settings);
        listItemList.add(settingsItem);

        return listItemList;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Dispatch is by position, not by the item; for example tapping the third row gives
        // position 2, which sends the favorites_fragment action that QobuzActivityReceiver routes
        // to showFavorites.
        switch (position) {
            case 0:
                Intent discoverIntent = new Intent("com.solrovia.playfi.qobuz.discover_fragment");
                getBroadcastManager().sendBroadcast(discoverIntent);
                break;
            case 1:
                Intent playlistsIntent = new Intent("com.solrovia.playfi.qobuz.playlists_fragment");
                getBroadcastManager().sendBroadcast(playlistsIntent);
                break;
            case 2:
                Intent favoritesIntent = new Intent("com.solrovia.playfi.qobuz.favorites_fragment");
                getBroadcastManager().sendBroadcast(favoritesIntent);
                break;
            case 3:
                Intent purchasesIntent = new Intent("com.solrovia.playfi.qobuz.purchases_fragment");
                getBroadcastManager().sendBroadcast(purchasesIntent);
                break;
            case 4:
                Intent settingsIntent = new Intent("com.solrovia.playfi.qobuz.settings_fragment");
                getBroadcastManager().sendBroadcast(settingsIntent);
                break;

            // Reached only if a row is added without a matching case; the text is a fixed
            // untranslated string.
            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // This fragment does not need a dynamic title.
        return getString(R.string.Empty_String);
    }

    @Override
    protected Drawable getActionBarIcon() {
        // Resolve the full logo from the theme.
        TypedValue value = new TypedValue();
        // Resolves the theme's full logo attribute with reference resolution on, then takes the
        // resource ID it points to.
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon_full, value, true);
        int actionBarIconDrawable = value.resourceId;

        // Create a combined icon of the Qobuz full logo and the back arrow.
        return AppSession.combineArtDrawables(getResources(), AppSession.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), actionBarIconDrawable);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getSearchAction() {
        // Matches the search_fragment case in QobuzActivityReceiver, which calls showSearch.
        return "com.solrovia.playfi.qobuz.search_fragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz_MainMenu;
    }

    @Override
    protected String getFragmentTag() {
        return "QobuzMainMenuFragment";
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    protected boolean isServiceScreen() {
        return true;
    }
}
