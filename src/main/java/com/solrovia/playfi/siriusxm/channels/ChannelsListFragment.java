/*
 * Shows the channels of one SiriusXM category, or of every category under headers, depending on
 * fragment arguments that onCreate reads into the key, name and all-channels flag. Those fields
 * then steer each later step: fetchCategoryData picks the manager call, refreshData starts a
 * ChannelsLoadTask with the same key and flag, and getItems2 builds the grouped list itself only
 * for the all-channels case. The action strings and tag identify this fragment's load results.
 */
package com.solrovia.playfi.siriusxm.channels;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.browse.SiriusXmAbsChannelFragment;
import com.solrovia.playfi.siriusxm.playback.ChannelsLoadTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link SiriusXmAbsChannelFragment} subclass displays the channels of the selected SiriusXM category, or all
 * channels grouped under category headers when all channels were requested.
 */
public class ChannelsListFragment extends SiriusXmAbsChannelFragment {

    /**
     * CategoryName.
     */
    private String categoryName;

    /**
     * CategoryKey.
     */
    private String categoryKey;

    /**
     * Flag to check if its ALLCHANNEL request or not.
     */
    private boolean allChannelsRequest;

    @Override
    protected CategoryDataSet fetchCategoryData() throws SiriusXMException {
        // Starting from an empty CategoryDataSet means a request that is neither all-channels nor
        // has a usable key returns an empty set instead of null.
        CategoryDataSet categoryDataSet = new CategoryDataSet();
        // The all-channels flag takes precedence: when it is true, getCategories is used and any
        // categoryKey is ignored.
        if (allChannelsRequest) {
            categoryDataSet = sxmManager.getCategories();
        } else if (!org.apache.commons.lang3.StringUtils.isBlank(categoryKey)) {
            categoryDataSet = sxmManager.getCategory(categoryKey);
        }

        return categoryDataSet;
    }

    @Override
    protected void refreshData() {
        // The key and flag match those fetchCategoryData uses, so a refresh reloads the same kind
        // of list that is on screen.
        new ChannelsLoadTask(getBroadcaster(), categoryKey, allChannelsRequest, false, false).execute();
    }

    @Override
    protected List<ListItem> getItems2(final Object data) {
        if (allChannelsRequest) {
            final ArrayList<ListItem> items = new ArrayList<>();
            if (data instanceof CategoryDataSet) {
                CategoryDataSet categoryDataSet = (CategoryDataSet) data;
                for (Category category : categoryDataSet.getCategories()) {
                    // A category gets a header only when its channel array exists, is non-empty
                    // and has a non-null first entry; for example, an array of [null, channel]
                    // skips the category entirely, while [channel, null] yields a header followed
                    // by one channel item.
                    if (category != null && category.getChannelInfoDataSet() != null && category
                            .getChannelInfoDataSet().getChannels() != null && category.getChannelInfoDataSet()
                            .getChannels().length != 0 && category.getChannelInfoDataSet().getChannels()[0] != null) {
                        ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        header.setText(category.getName());
                        header.setSelectable(false);
                        items.add(header);
                        for (Channel channel : category.getChannelInfoDataSet().getChannels()) {
                            if (channel != null) {
                                items.add(createChannelItem(channel));
                            }
                        }
                    }
                }
            }
            return items;
        } else {
            // Single-category requests fall back to the parent's item building on the same data,
            // with no headers added here.
            return super.getItems2(data);
        }

    }

    @Override
    protected CharSequence getTitle() {
        // isEmpty, unlike the isBlank check above, lets a whitespace-only name through, so such a
        // name becomes the title instead of the default.
        if (org.apache.commons.lang3.StringUtils.isEmpty(categoryName)) {
            return getThemedContext().getResources().getString(R.string.Channels);
        } else {
            return categoryName;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys match the extras put by ChannelCategoriesFragment.onItemClicked. When getArguments() is
        // null, key and name stay null and the all-channels flag stays false.
        if (getArguments() != null) {
            categoryName = getArguments().getString("com.solrovia.playfi.siriusxm.category_name");
            categoryKey = getArguments().getString("com.solrovia.playfi.siriusxm.category_key");
            allChannelsRequest = getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_all_channel_request");
        }
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.channels_list_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.channels_list_success";
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmChannelsListFragment";
    }

}
