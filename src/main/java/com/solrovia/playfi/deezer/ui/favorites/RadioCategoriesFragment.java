/*
 * Shows the Deezer radio browse list: a fixed My Favorite Radio row, then a Genres header and one
 * row per radio category. createLoadTask starts LoadRadioCategoriesTask, which fetches all
 * categories in one request on a background thread. It broadcasts either a success intent carrying
 * the list under ResultSet or a failure intent with the error code. extractResultCount moves the
 * list from the success intent into the categories field, which getCachedData, saveState and
 * restoreState share, and getItems2 turns the data into rows. Clicks become broadcasts that open
 * the favorites screen or a category's contents.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioCategoriesFragment extends AbstractListFragment {

    /**
     * Holds the most recently loaded or restored category list; extractResultCount and
     * restoreState set it, and getCachedData and saveState read it.
     */
    private ArrayList<RadioCategory> categories;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Radio_Channels);
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items = new ArrayList<>();

        // No rows are built without data or when getContext() returns null, since getContext() is the context used
        // to load the favorites icon.
        if (data != null && getContext() != null) {
            // The cast is unchecked, so data must be an ArrayList of RadioCategory.
            ArrayList<RadioCategory> categories = (ArrayList<RadioCategory>) data;
            int numberOfChannels = categories.size();

            // The favorites row is added first whenever rows are built, even for an empty category
            // list, so it sits at position 0, which onItemClick relies on.
            ListItem favorites = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
            favorites.setText(getString(R.string.My_Favorite_Radio));
            favorites.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.deezer_favorite_radio_small));
            items.add(favorites);

            // The header is added only when there is at least one category, so an empty list
            // yields just the favorites row.
            if (numberOfChannels > 0) {
                ListItem category = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                category.setText(getString(R.string.Genres).toUpperCase(Locale.getDefault()));
                items.add(category);

                for (RadioCategory radioCategory : categories) {
                    // Null entries are skipped without leaving a gap, so row positions count only
                    // non-null categories.
                    if (radioCategory != null) {
                        String name = radioCategory.getRadioCategoryTitle();
                        // Both the plural form and the shown number come from the category's radio
                        // count; for example, a category with 3 radios picks the plural form for 3
                        // and formats 3 into it.
                        String subtitle = getResources().getQuantityString(R.plurals.Radio_Channel_Numbers, radioCategory.getListOfRadios().size(), radioCategory.getListOfRadios().size());
                        // Each row's art is the thumbnail of the category's first radio.
                        String artUrl = ((Radio) radioCategory.getListOfRadios().get(0)).getThumbnailUrl();

                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT);
                        item.setText(name);
                        item.setSubText(subtitle);
                        item.setImageUrl(artUrl);
                        // Attaching the category lets onItemClick recover it from the clicked row.
                        item.setData(radioCategory);
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Position 0 is the favorites row that getItems2 adds first.
        if (position == 0) {
            //Favorite Channels source item clicked
            Intent favoriteChannelsIntent = new Intent();
            favoriteChannelsIntent.setAction("com.solrovia.playfi.deezer.launch_favorite_channels");
            getBroadcastManager().sendBroadcast(favoriteChannelsIntent);
        } else {
            //Radio category clicked
            if (item != null && item.getData() != null && item.getData() instanceof RadioCategory) {
                RadioCategory radioCategory = (RadioCategory) item.getData();

                Intent radioCategoryContentsIntent = new Intent();
                // The category is put under the same key that RadioCategoryContentsFragment reads
                // from its arguments.
                radioCategoryContentsIntent.putExtra("com.solrovia.playfi.deezer.extra.radio_object", radioCategory);
                radioCategoryContentsIntent.setAction("com.solrovia.playfi.deezer.launch_radio_channels");
                getBroadcastManager().sendBroadcast(radioCategoryContentsIntent);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int refreshType, int pageOffset) {
        // Both the refresh type and the page offset are ignored, so each load fetches the full
        // category list.
        return new LoadRadioCategoriesTask();
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // Shows a short generic failure toast; the error code carried in the intent is not read
        // here.
        Toast.makeText(getActivityContext(), getString(R.string.Load_Failure),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveState(Bundle bundle, String key) {
        // Persists the category list under the given key, and restoreState reads it back by the
        // same key.
        bundle.putSerializable(key, categories);
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout root is cast to TextView, so generic_emptyview_text must have a TextView as
        // its root.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Message);
        return emptyView;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected void restoreState(Bundle bundle, String key) {
        categories = (ArrayList<RadioCategory>) bundle.getSerializable(key);
    }

    @Override
    protected int extractResultCount(Intent intent) {
        // Reads the list the load task put under ResultSet; a missing list leaves the cached
        // categories unchanged and reports 0 results.
        ArrayList<RadioCategory> data = (ArrayList<RadioCategory>) intent.getSerializableExtra("ResultSet");
        if (data != null) {
            categories = data;
            return data.size();
        }
        return 0;
    }

    @Override
    protected String getLoadFailedAction() {
        return "com.solrovia.playfi.deezer.ui.radio_channels_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.ui.radio_channels_load_success";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerRadioChannelFragment";
    }

    @Override
    protected Object getCachedData() {
        return categories;
    }

    @Override
    protected int getPageSize() {
        return -1;
    }

    @Override
    protected boolean isCachingEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Task used to fetch the list of available Radio categories from the Deezer service and broadcast the result.
     */
    private class LoadRadioCategoriesTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

        //Hold for when request completes
        private ArrayList<RadioCategory> radioCategories;

        @Override
        protected DeezerErrorCode doInBackground(Void... params) {
            DeezerErrorCode resultCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                // The result is cast to ArrayList, which both the ResultSet extra and the
                // categories field require.
                radioCategories = (ArrayList<RadioCategory>) DeezerManager.getInstance().getRadioCategories();

            } catch (DeezerException e) {
                e.printStackTrace();
                // On failure radioCategories stays null and the service's error enum becomes the
                // result, which routes onPostExecute to the failure broadcast.
                resultCode = e.getErrorEnum();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode result) {
            // Only the success code sends the categories; any other code sends the failure action
            // carrying that code.
            if (result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent searchSuccess = new Intent();
                searchSuccess.setAction(getSuccessAction());
                searchSuccess.putExtra("ResultSet", radioCategories);
                // NoMoreData is set to true because the whole list arrives in this single request.
                searchSuccess.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(searchSuccess);
            } else {
                Intent searchFailed = new Intent();
                searchFailed.setAction(getLoadFailedAction());
                searchFailed.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(searchFailed);
            }
        }


    }
}
