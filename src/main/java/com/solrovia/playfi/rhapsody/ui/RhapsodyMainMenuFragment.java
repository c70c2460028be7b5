/*
 * Builds the seven-entry Rhapsody main menu and turns a tap into an intent whose action names the
 * screen to open, sent through getBroadcastManager. The order of items in createMenuItems must
 * match the positions in onListItemClick: My Music is 0 and Settings is 6. The fragment also sets
 * a themed up indicator and a layered navigation icon. It resets the shared fragment navigator
 * when created.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.search.BaseContentsFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyMainMenuFragment extends BaseContentsFragment {

    @Override
    protected String getFragmentTag() {
        // Tag string for this fragment, returned on every call.
        return "RhapsodyMainMenuFragment";
    }

    @Override
    protected CharSequence getTitleText() {
        // Empty title: the title bar stays visible but shows no text.
        return "";
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = ((AppCompatActivity)activity);
            ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(requireContext(), R.attr.homeAsUpIndicator));
            }
        }
        super.onDestroyView();
    }

    @Override
    protected Drawable getNavigationIcon() {
        // We need to use a different icon depending on the theme
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so resourceId is the final drawable id. If the
        // attribute is missing, resourceId keeps its default of 0.
        requireContext().getTheme().resolveAttribute(R.attr.ab_main_icon_full,typedValue, true);
        int overlayResID = typedValue.resourceId;

        // Layers the theme's back arrow with the main icon resolved above.
        return  AppSession.createLayeredDrawable(getResources(),
                AppSession.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), overlayResID);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_MainMenu;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // The order items are added here sets their positions; inserting or reordering an item
        // means changing the switch in onListItemClick too.
        ArrayList<ListItem> items = new ArrayList<>();

        ListItem item;

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_My_Music));
        item.setIconResource(R.drawable.rhapsody_list_icon_my_music);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Featured));
        item.setIconResource(R.drawable.rhapsody_list_icon_featured);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_New_Releases));
        item.setIconResource(R.drawable.rhapsody_list_icon_new_releases);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Popular));
        item.setIconResource(R.drawable.rhapsody_list_icon_popular);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Browse));
        item.setIconResource(R.drawable.rhapsody_list_icon_browse);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Radio));
        item.setIconResource(R.drawable.rhapsody_list_icon_radio);
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
        item.setTitle((CharSequence) getResources().getString(R.string.Settings));
        item.setIconResource(R.drawable.rhapsody_list_icon_settings);
        items.add(item);

        return items;
    }

    @Override
    protected void onListItemClick(final AdapterView<?> l, final View v, final int position, final long id, final ListItem item) {
        Intent intent;
        // Chooses by position only, not by the item's title.
        switch (position) {
            case 0:
                // My Music
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.my_music_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 1:
                // Featured
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.featured_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 2:
                // New Releases
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.new_releases_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 3:
                // Popular
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.popular_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 4:
                // Browse
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.browse_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 5:
                // Radio
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.radio_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 6:
                // Settings
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.settings_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            default:
                // Reached only for a position outside 0 to 6.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the shared navigator each time this menu is created, after the superclass has
        // run.
        RhapsodySingleton.getInstance().getFragmentNavigator().reset();
    }
}
