/*
 * Lists available SiriusXM channels so the user can browse on-demand shows by channel.
 * createLoadTask starts a LoadChannelsTask, which fetches the content data set off the main thread
 * and broadcasts it under this fragment's success or failure action. handleResult keeps the set in
 * the channels slot of the shared SiriusXmChannelsState, and buildListItems reads channel rows
 * from the first content entry. A tap sends the channel's name and GUID under the same
 * category_shows_fragment action the category screens use. The broadcaster is captured in onAttach
 * and must be set before any load or tap.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowsByChannelFragment extends AbstractListFragment {

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

    /**
     * Row payload that ties a list row to its channel. As a non-static inner class, each instance
     * also keeps a reference to this fragment.
     */
    public class ChannelItem {
        private final String name;
        private final String guid;
        private final boolean isGenre;
        private final boolean isChannel;

        /**
         * Takes isChannel before isGenre, the reverse of the field declarations, so callers must
         * pass the flags in this order.
         */
        ChannelItem(String name, String guid, boolean isChannel, boolean isGenre) {
            this.name = name;
            this.guid = guid;
            this.isGenre = isGenre;
            this.isChannel = isChannel;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public boolean isGenre() {
            return isGenre;
        }

        public boolean isChannel() {
            return isChannel;
        }
    }

    /**
     * Uses the same sentinel pattern as the category task. The fetch reports only through a local
     * broadcast, and doInBackground returns either the caught exception or a new one carrying the
     * success code.
     */
    private static class LoadChannelsTask extends BackgroundTask2<Void, Void, SiriusXMException> {

        private ContentDataSet result;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
        private final String successAction;
        private final String failureAction;

        public LoadChannelsTask(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, String successAction, String failureAction) {
            this.broadcaster = broadcaster;
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                result = SiriusXmManager.getInstance().getContent();
            } catch (SiriusXMException e) {
                return e;
            }

            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException e) {
            // NoMoreData is always true because one getContent call returns everything; offset and
            // page size never reach this task.
            Intent result = new Intent();
            if (e.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                result.setAction(successAction);
                result.putExtra("ResultSet", this.result);
                result.putExtra("NoMoreData", true);
            } else {
                result.setAction(failureAction);
                result.putExtra("com.solrovia.playfi.siriusxm.extra.exception", e);
            }
            broadcaster.sendBroadcast(result);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    @Override
    protected void saveArguments(Bundle bundle, String key) {
        // No implementation needed
    }

    @Override
    protected void onRestoreArguments(Bundle bundle, String key) {
        // No implementation needed
    }

    /**
     * State lives in the SiriusXmChannelsState view model. getViewModelClass must keep returning that
     * type for this cast to hold.
     */
    @Override
    protected Object createStateObject() {
        return ((SiriusXmChannelsState) viewModel).channels;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    @Override
    protected void broadcastLoadFailure(Intent loadTaskResult) {
        // Reuses the incoming intent, extras included, under the shared SiriusXM load-failure
        // action.
        loadTaskResult.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcaster().sendBroadcast(loadTaskResult);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcaster = getBroadcaster();
    }

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Shows_by_Channel);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Null rows and rows without a ChannelItem payload do nothing. The channel GUID goes in
        // the category_key slot, where the category screens put a category key.
        if (listItem != null && listItem.getData() instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) listItem.getData();
            Bundle arguments = new Bundle();
            arguments.putString("com.solrovia.playfi.siriusxm.category_name", channelItem.getName());
            arguments.putString("com.solrovia.playfi.siriusxm.category_key", channelItem.getGuid());
            arguments.putBoolean("com.solrovia.playfi.siriusxm.is_channel", channelItem.isGenre());
            arguments.putBoolean("com.solrovia.playfi.siriusxm.is_genre", channelItem.isChannel());
            Intent newFragment = new Intent();
            newFragment.putExtras(arguments);
            newFragment.setAction("com.solrovia.playfi.siriusxm.category_shows_fragment");
            broadcaster.sendBroadcast(newFragment);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        // The offset and page size from the base class are dropped even though getPageSize returns
        // 20, so each load refetches all content.
        return new LoadChannelsTask(broadcaster, getSuccessAction(), getFailureAction());
    }

    @Override
    protected int handleResult(Intent resultIntent) {
        // The cast is unchecked: a ResultSet extra of another type throws ClassCastException,
        // while a missing extra leaves the stored channels as they were. The return is 0 on every
        // path.
        ContentDataSet result = (ContentDataSet) resultIntent.getSerializableExtra("ResultSet");
        if (result != null) {
            ((SiriusXmChannelsState) viewModel).channels = result;
        }
        return 0;
    }

    @Override
    protected List<ListItem> buildListItems(Object channels) {
        List<ListItem> listItems = new ArrayList<>();
        if (channels instanceof ContentDataSet) {
            ContentDataSet channelList = (ContentDataSet) channels;

            // Only the first contents entry is read. The null checks stop at a null array, a null
            // first entry, a null listing or a null channel array, and any of these yields an
            // empty list.
            if (channelList.getContentsData() != null && channelList.getContentsData()[0] != null
                    && channelList.getContentsData()[0].getChannelListing() != null
                    && channelList.getContentsData()[0].getChannelListing().getChannels() != null) {
                for (Channel channel : channelList.getContentsData()[0].getChannelListing().getChannels()) {
                    // Null channels and channels not marked available get no row, so the list can
                    // be shorter than the channel array.
                    if (channel != null && channel.isAvailable()) {
                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                        listItem.setTitle((CharSequence) channel.getName());
                        // The on-demand show count is passed twice: once to choose the plural form
                        // and once as the number the string formats. In English, for example, a
                        // count of 1 picks the singular form.
                        listItem.setSubtitle(getResources().getQuantityString(
                                R.plurals.SiriusXm_Shows, channel.getAodShowCount(), channel.getAodShowCount()));
                        // Following the constructor's argument order, every row is tagged with
                        // isChannel false and isGenre true.
                        listItem.setData(new ChannelItem(channel.getName(), channel.getChannelGuid(), false, true));
                        listItems.add(listItem);
                    }
                }
            }
        }

        return listItems;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_failure";
    }

    @Override
    protected String getFragmentName() {
        return "SiriusXmShowsByChannelFragment";
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }
}
