/*
 * Builds the Juke main menu from a static table of icon and title pairs and turns item clicks into
 * broadcasts with the action strings JukeActionReceiver switches on. getDummyItems makes one list
 * item per table row in table order, so a clicked position indexes menuItems directly. The
 * fragment refreshes the player helper on each resume and restores the theme's up indicator when
 * its view is destroyed. The remaining overrides give SearchMenuHost the theme, menu, tag, home
 * icon and search action.
 */
package com.solrovia.playfi.juke.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SearchMenuHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the Juke main menu.
 */
public class JukeMainMenuFragment extends SearchMenuHost {

    // Each entry is { icon resource, title resource }; an icon of -1 marks a section header.
    private static final int[][] menuItems = new int[][] {
            { R.drawable.juke_ic_discovery, R.string.Juke_Discover },
            { -1, R.string.Juke_World },
            { R.drawable.juke_ic_playlists, R.string.Juke_Playlists },
            { R.drawable.juke_ic_charts, R.string.Juke_Charts },
            { R.drawable.juke_ic_radio, R.string.Juke_Radio },
            { R.drawable.juke_ic_genres, R.string.Juke_Genres },
            { -1, R.string.Juke_My_Favorites },
            { R.drawable.juke_ic_my_playlists, R.string.Juke_My_Playlists },
            { R.drawable.juke_ic_my_music, R.string.Juke_My_Music },
            { -1, R.string.Juke_Account },
            { R.drawable.juke_ic_settings, R.string.Settings }
    };

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // The theme's homeAsUpIndicator is put back before super.onDestroyView, so screens
            // shown after the main menu get the default up arrow.
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(ApplicationSingleton.resolveAttribute(requireContext(), R.attr.homeAsUpIndicator));
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the player state is refreshed each time the user returns to the
        // menu.
        JukeSingleton.getInstance().getPlayerHelper().refresh();
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> list = new ArrayList<ListItem>();

        ListItem listItem;

        for (int[] menuItem : menuItems) {
            // A -1 icon marks a section header row, built disabled so it acts as a label, not a
            // menu choice.
            if (menuItem[0] == -1) {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setText((CharSequence) getResources().getString(menuItem[1]));
                listItem.setEnabled(false);

                list.add(listItem);
            } else {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                listItem.setText((CharSequence) getResources().getString(menuItem[1]));
                listItem.setIconResId(menuItem[0]);

                list.add(listItem);
            }
        }

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent intent = new Intent();

        // Position maps straight to menuItems because each row became one item in order; e.g.
        // position 2 gives Juke_Playlists. Header titles match no case and fall to default.
        switch (menuItems[position][1]) {
            case R.string.Juke_My_Music:
                intent.setAction("com.solrovia.playfi.juke.my_music_fragment");
                break;
            case R.string.Settings:
                intent.setAction("com.solrovia.playfi.juke.launch_settings_fragment");
                break;
            case R.string.Juke_Discover:
                intent.setAction("com.solrovia.playfi.juke.discover_fragment");
                break;
            case R.string.Juke_Playlists:
                intent.setAction("com.solrovia.playfi.juke.playlists_fragment");
                break;
            case R.string.Juke_Charts:
                intent.setAction("com.solrovia.playfi.juke.charts_fragment");
                break;
            case R.string.Juke_Radio:
                intent.setAction("com.solrovia.playfi.juke.radio_fragment");
                break;
            case R.string.Juke_Genres:
                intent.setAction("com.solrovia.playfi.juke.genres_fragment");
                break;
            case R.string.Juke_My_Playlists:
                intent.setAction("com.solrovia.playfi.juke.my_playlists_fragment");
                break;
            default:
                break;
        }

        // Header rows leave the action null, so clicking them sends nothing.
        if (intent.getAction() != null)
            getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected Drawable getHomeIcon() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.resourceId holds the theme's main icon drawable, which
        // is combined with the small back arrow into the home icon.
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);

        int mainIconResId = typedValue.resourceId;
        return ApplicationSingleton.buildHomeIcon(getResources(), ApplicationSingleton.resolveAttribute(requireContext(), R.attr.ic_arrow_back_small), mainIconResId);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getSearchAction() {
        // This string matches the search_fragment case that JukeActionReceiver routes to
        // openSearchFragment.
        return "com.solrovia.playfi.juke.search_fragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke_MainMenu;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeMainMenuFragment";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

}
