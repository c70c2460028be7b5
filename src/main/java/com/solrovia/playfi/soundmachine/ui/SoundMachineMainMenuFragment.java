/*
 * Presents the Sound Machine top-level menu as a list of browse categories plus a settings action
 * in the options menu. getDummyItems builds one row per category, tagging each with its
 * BrowseRequestType, and onListItemSelected turns the tapped row's tag into a
 * common_browse_fragment intent carrying that type and a matching title, the extras
 * CommonBrowseFragment reads from its Bundle. The settings item, inflated in a and tinted in
 * b(Menu), instead produces a login_out_fragment intent when chosen. Every intent is passed to
 * getLocalBroadcastManager(), the single route by which this fragment leads to other screens.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.BrowseRequestType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AbsDummyListFragment} class to display sound machine options.
 *
 */
public class SoundMachineMainMenuFragment extends AbsDummyListFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Have this class handle creating the OptionsMenu
        setHasOptionsMenu(true);
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        SoundMachineFacade soundMachineManager = SoundMachineFacade.getInstance();
        // Only the Genres row depends on isGenresEnabled; with genres disabled the list holds
        // three rows and Stations sits at position 0, which is why selection goes by tag rather
        // than by position.
        if (soundMachineManager.isGenresLoaded()) {
            ListItem genres = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            genres.setTitle(getResources().getString(R.string.Genres));
            genres.setTag(BrowseRequestType.GENRES);
            listItems.add(genres);
        }
        ListItem stations = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        stations.setTitle(getResources().getString(R.string.Stations));
        stations.setTag(BrowseRequestType.STATIONS);
        listItems.add(stations);
        ListItem mixes = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        mixes.setTitle(getResources().getString(R.string.Mixes));
        mixes.setTag(BrowseRequestType.MIXES);
        listItems.add(mixes);
        ListItem schedules = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        schedules.setTitle(getResources().getString(R.string.Schedules));
        schedules.setTag(BrowseRequestType.SCHEDULES);
        listItems.add(schedules);
        return listItems;
    }

    @Override
    @SuppressWarnings("all")
    protected void onListItemSelected(AdapterView<?> parent, View view, int position, long id,
                                      ListItem data) {
        if (data != null && data.getTag() != null) {
            // We can get the tag and determine how to handle it
            final BrowseRequestType requestType = (BrowseRequestType) data.getTag();
            // Create a new intent to indicate launching of a new
            // CommonBrowseFragment
            Intent launchCommonBrowseFragment = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
            // Each case pairs the request type with the title resource of the same name. Any other
            // type shows a toast, yet the intent below is still sent, lacking both the request
            // type and title extras.
            switch (requestType) {
                case GENRES:
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.GENRES);
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Genres));
                    break;
                case STATIONS:
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.STATIONS);
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Stations));
                    break;
                case MIXES:
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.MIXES);
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Mixes));
                    break;
                case SCHEDULES:
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                            BrowseRequestType.SCHEDULES);
                    launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                            getString(R.string.Schedules));
                    break;
                default:
                    Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                    break;
            }
            getLocalBroadcastManager().sendBroadcast(launchCommonBrowseFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.soundmachine_settings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The icon is mutated before it is wrapped and tinted, so the tint applies to this item's
        // own drawable instead of state shared with other drawables from the same resource; when
        // the item or its icon is missing, tinting is skipped.
        MenuItem item = menu.findItem(R.id.settings);
        if (item != null && item.getIcon() != null) {
            Drawable mutableDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(item.getIcon().mutate());
            androidx.core.graphics.drawable.DrawableCompat.setTint(mutableDrawable, getResources().getColor(R.color.soundmachine_tint_color));
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled, and true reports it consumed; every other item
        // returns false.
        if (item.getItemId() == R.id.settings) {
            Intent launchLogoutFragment = new Intent("com.solrovia.playfi.soundmachine.login_out_fragment");
            getLocalBroadcastManager().sendBroadcast(launchLogoutFragment);
            return true;
        }
        return false;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.SoundMachine);
    }

    @Override
    protected Drawable getBackIcon() {
        return getResources().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    protected String getFragmentTag() {
        return "SoundMachineMainMenuFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }
}
