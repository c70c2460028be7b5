package com.solrovia.playfi.siriusxm.channels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This {@link com.solrovia.playfi.widget.AbstractListFragment} subclass retrieves the channel categories of the
 * SiriusXM service and displays them in a list, preceded by an "All Channels" entry.
 */
public class ChannelCategoriesFragment extends AbstractListFragment {

    /**
     * The {@link ChannelCategory} objects which define the categories to be displayed.
     */
    private List<ChannelCategory> categories;

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // A position with no item broadcasts nothing.
        final ListItem listItem = getItemAt(position);

        if (listItem != null) {
            Intent intent = new Intent();

            // Position 0 is always the "All Channels" row that getItems2 puts first. It carries no
            // ChannelCategory, so its intent holds only the all-channels flag.
            if (position == 0) {
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_all_channel_request", true);
            }

            // Category rows start at position 1 and send both name and key. ChannelsListFragment
            // reads these same extra keys.
            if (listItem.getData() instanceof ChannelCategory) {
                ChannelCategory selectedChannelCategory = (ChannelCategory) listItem.getData();
                intent.putExtra("com.solrovia.playfi.siriusxm.category_name", selectedChannelCategory.getName());
                intent.putExtra("com.solrovia.playfi.siriusxm.category_key", selectedChannelCategory.getKey());
            }

            // Broadcast the intent to open the channels list.
            intent.setAction("com.solrovia.playfi.siriusxm.channels_list_fragment");
            getBroadcaster().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(final int offset, final int limit) {
        // offset and limit are not passed on. The whole category listing is fetched in one
        // request.
        return new CategoryLoadTask(getBroadcaster(), getSuccessAction(), getFailureAction());
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        ArrayList<ListItem> items = new ArrayList<>();

        // Before a successful parse, categories is null and the list is empty, with no "All
        // Channels" row. An empty but non-null list still yields that single row.
        if (categories != null) {
            ListItem allChannelsItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            allChannelsItem.setText(getString(R.string.All_Channels));
            items.add(allChannelsItem);
            for (ChannelCategory channelCategory : categories) {
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                listItem.setText(channelCategory.getName());
                listItem.setData(channelCategory);
                items.add(listItem);
            }
        }

        return items;
    }

    @Override
    protected Object getListData() {
        // This is the same list that saveData stores and restoreData brings back.
        return categories;
    }

    @Override
    protected int getActionBarMode() {
        return 20;
    }

    @Override
    protected CharSequence getTitle() {
        return getThemedContext().getResources().getString(R.string.Channels);
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.channels_category_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.channels_category_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) emptyView).setText(getString(R.string.No_Content_Found));

        return emptyView;
    }

    @Override
    protected int getInitialPosition() {
        return -1;
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmChannelsCategoryFragment";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected void restoreData(Bundle inState, String key) {
        // The cast holds for what saveData wrote, because categories is either null or the
        // ArrayList built in parseResult.
        categories = (List<ChannelCategory>) inState.getSerializable(key);
    }

    @Override
    protected void saveData(Bundle outState, String key) {
        // The cast succeeds because categories is always an ArrayList when non-null. ArrayList and
        // ChannelCategory are both Serializable.
        outState.putSerializable(key, (Serializable)categories);
    }

    @Override
    protected int parseResult(Intent intent) {
        // Each link in the chain is null-checked, and only the first content item is read. If any
        // link is missing, categories keeps its previous value. The return value is 0 on every
        // path.
        if (intent.getSerializableExtra("ResultSet") instanceof ContentDataSet) {
            ContentDataSet contentDataSet = ((ContentDataSet) intent.getSerializableExtra("ResultSet"));
            if(contentDataSet.getContentsData() != null && contentDataSet.getContentsData().length > 0 && contentDataSet.getContentsData()[0] != null && contentDataSet.getContentsData()[0].getChannelListing() != null && contentDataSet.getContentsData()[0].getChannelListing().getCategories() != null){

                // The list is rebuilt on every successful parse, so a refresh replaces the
                // categories rather than appending to them.
                categories = new ArrayList<>();
                for (Category category : contentDataSet.getContentsData()[0].getChannelListing().getCategories()) {
                    ChannelCategory channelCategory = new ChannelCategory(category.getName(), category.getCategoryGuid(), category.getKey());
                    categories.add(channelCategory);
                }
            }
        }

        return 0;
    }

    /**
     * Serializable so the category list can be stored in the Bundle by saveData.
     */
    private static class ChannelCategory implements Serializable{

        private final String name;
        private final String categoryGuid;
        private final String key;

        ChannelCategory(String name, String categoryGuid, String key) {
            this.name = name;
            this.categoryGuid = categoryGuid;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Utility {@link com.solrovia.playfi.widget.BackgroundTask2} extension used to asynchronously load the channel listing from
     * the SiriusXM service used to populate this fragment.
     */
    private static class CategoryLoadTask extends BackgroundTask2<Void, Void, SiriusXMException> {

        /**
         * The Action to broadcast if the request succeed.
         */
        private String successAction;
        /**
         * The Action to broadcast if the request fails.
         */
        private String failureAction;
        /**
         * The response which is populated once the request has been executed.
         */
        private ContentDataSet contentDataSet;
        /**
         * {@link LocalBroadcastManager} instance used to broadcast the Intent once the channel listing has been downloaded.
         */
        private LocalBroadcastManager broadcaster;

        /**
         * Create a new {@link CategoryLoadTask} using the {@link LocalBroadcastManager} instance to
         * broadcast the completion intent, and the success and failure actions to use for the
         * resulting broadcast.
         *
         * @param broadcaster   Instance used to broadcast the completion intent.
         * @param successAction Action to broadcast if the models are successfully downloaded.
         * @param failureAction Action to broadcast if the models failed to download.
         */
        CategoryLoadTask(LocalBroadcastManager broadcaster, final String successAction, final String failureAction) {
            this.broadcaster = broadcaster;
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                contentDataSet = SiriusXmManager.getInstance().getContent();
            } catch (SiriusXMException e) {
                return e;
            }
            // Success is signalled by an exception object carrying PLAYFI_SIRIUSXM_SUCCESS.
            // onPostExecute therefore always receives a non-null value and branches on its code.
            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException error) {
            Intent intent = new Intent();
            if (error.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", contentDataSet);
                // The full listing arrives in one response, so the result is marked as having no
                // more data.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(failureAction);
                // On failure the exception travels in the intent, and no ResultSet is attached.
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", error);
            }
            broadcaster.sendBroadcast(intent);
        }

        /**
         * @return The priority of this {@link CategoryLoadTask}.
         */
        @Override
        protected int getPriority() {
            return 3;
        }
    }

}
