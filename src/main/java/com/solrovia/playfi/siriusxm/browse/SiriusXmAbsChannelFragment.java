package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMBufferType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMPlaybackState;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackHelper;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment to show a list of SiriusXM channels.
 */
public abstract class SiriusXmAbsChannelFragment extends AbstractListFragment {

    //region - Member Variables
    private BroadcastReceiver metadataReceiver;
    private Timer refreshTimer;
    /**
     * Package-visible flag: true from Ea until Ga. Nothing in this class reads it, so receivers in
     * the package can check it.
     */
    boolean resumed;
    protected SiriusXmManager sxmManager;
    protected PlayerManager player;
    protected ApplicationSingleton sessionManager;
    //endregion

    //region - Fragment Lifecycle

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        // The same receiver instance that c(Bundle) passes along with its two-action filter.
        getLocalBroadcaster().unregisterReceiver(metadataReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach, so the singletons are set before any load, click or timer tick uses
        // them.
        sessionManager = ApplicationSingleton.getInstance();
        player = PlayerManager.getInstance();
        sxmManager = SiriusXmManager.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        metadataReceiver = new ChannelMetadataReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.siriusxm.refresh_metadata_update_action");
        // Matches the action MetadataRefreshTask sends, so each timer tick reaches
        // metadataReceiver.
        filter.addAction("AbsChannelFragment.get_channel_metadata_action");
        getLocalBroadcaster().registerReceiver(metadataReceiver, filter);
    }
    //endregion

    //region - Dialogs
    @Override
    protected int getThemeResId() {
        // Use SiriusXM Theme for this fragment
        return R.style.Theme_SiriusXM;
    }

    /**
     * Shows a dialog warning that the pause point will be lost
     */
    private void showPausePointLostDialog(Channel channel) {
        Intent openDialogIntent = new Intent();
        openDialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // The dialog type travels as an enum ordinal, so reordering ChannelDialogType changes what
        // the receiving side reads.
        openDialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.PAUSE_POINT_LOST.ordinal());
        openDialogIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channel);
        getLocalBroadcaster().sendBroadcast(openDialogIntent);
    }
    //endregion

    //region - BackgroundTask

    /**
     * Loads the category data
     */
    private class CategoryLoadTask extends BackgroundTask2<Void, Void, SiriusXMException> {

        //region Member Variables
        private CategoryDataSet categoryData;
        private final androidx.localbroadcastmanager.content.LocalBroadcastManager resultReceiver;
        //endregion

        //region Constructors

        public CategoryLoadTask(androidx.localbroadcastmanager.content.LocalBroadcastManager resultReceiver) {
            this.resultReceiver = resultReceiver;
        }
        //endregion

        //region - BackgroundTask

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                // Errors are returned rather than thrown, so onPostExecute always gets a non-null
                // result.
                categoryData = fetchCategoryData();
            } catch (SiriusXMException e) {
                return e;
            }
            // Success is signalled by an exception carrying the success code, which onPostExecute
            // compares against.
            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent resultIntent = new Intent();

            if (exception.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                resultIntent.setAction(getSuccessAction());
                resultIntent.putExtra("ResultSet", categoryData);
                // Inform the fragment that all the data has been loaded
                resultIntent.putExtra("NoMoreData", true);
                // The metadata timer only starts after a successful load, so failed loads never
                // poll.
                startTimer();
            } else {
                // Otherwise, account for the exception.
                resultIntent.setAction(getFailureAction());
                resultIntent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }

            resultReceiver.sendBroadcast(resultIntent);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
        //endregion
    }
    //endregion

    //region - Listeners

    // Requests a metadata refresh each time the timer fires.
    private static class MetadataRefreshTask extends TimerTask {
        /**
         * Being static, the task holds no reference to the fragment, only the receiver it was
         * given.
         */
        private androidx.localbroadcastmanager.content.LocalBroadcastManager resultReceiver = null;

        MetadataRefreshTask(androidx.localbroadcastmanager.content.LocalBroadcastManager resultReceiver) {
            this.resultReceiver = resultReceiver;
        }

        /**
         * Runs on the java.util.Timer thread, not the main thread.
         */
        @Override
        public void run() {
            // Ask the metadata receiver to fetch metadata information
            Intent refreshMetadataIntent = new Intent();
            refreshMetadataIntent.setAction("AbsChannelFragment.get_channel_metadata_action");
            resultReceiver.sendBroadcast(refreshMetadataIntent);
        }
    }

    //endregion

    //region - User Interface

    /**
     * Creates an item which represents a channel.
     */
    protected ListItem createChannelItem(Channel channel) {
        String artistName = channel.getName();
        String songName = channel.getStreamingName();
        String channelImage = channel.getImageUrl();
        ChannelDataSet dataSet = getChannelDataSet();
        if (dataSet != null && dataSet.getChannelsData() != null) {
            // The loop never breaks, so a later entry with the same id overrides an earlier one.
            for (ChannelData channelData : dataSet.getChannelsData()) {

                if (org.apache.commons.lang3.StringUtils.isNotBlank(channel.getChannelId()) && channel.getChannelId().equals(channelData.getChannelId())) {
                    artistName = org.apache.commons.lang3.StringUtils.isNotBlank(channelData.getArtistName()) ? channelData.getArtistName() : artistName;
                    songName = org.apache.commons.lang3.StringUtils.isNotBlank(channelData.getSongName()) ? channelData.getSongName() : songName;
                    Show channelShow = channelData.getCurrentlyPlayingShow();
                    if (channelShow != null && org.apache.commons.lang3.StringUtils.isNotBlank(channelShow.getGuid())) {
                        // This changes the caller's Channel, which becomes the item data below, so
                        // click and menu handlers see the show too.
                        channel.setShow(channelShow);
                    }
                }
            }
        }
        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
        // The image always comes from the Channel, never from ChannelData or live metadata.
        listItem.setImageUrl(channelImage);
        listItem.setIconResId(getIconResId());
        // Use live metadata when a SiriusXM radio channel is playing or paused in the current zone
        if (sxmManager.getCurrentMetadata() != null
                && (player.isPlaying(sessionManager.getCurrentZone()) || player.isPaused(sessionManager.getCurrentZone()))
                && player.getPlaybackSource(sessionManager.getCurrentZone()) == PlaybackSource.SIRIUSXM_RADIO) {
            // Check if current playing channel is same as item
            Channel currentChannel = (Channel) sxmManager.getCurrentMetadata();
            // Requires a non-null channel id. The cast above assumes the current media is a
            // Channel whenever the source is SIRIUSXM_RADIO.
            if (channel.getChannelId().equalsIgnoreCase(currentChannel.getChannelId())) {
                // If playback state is LIVE, check if we have live metadata available. Else keep metadata from Channel object.
                if (sxmManager.getPlaybackMode() == SiriusXMPlaybackState.LIVE
                        && sxmManager.getCurrentArtistName() != null
                        && !org.apache.commons.lang3.StringUtils.isBlank(sxmManager.getCurrentArtistName())
                        && sxmManager.getCurrentSongName() != null
                        && !org.apache.commons.lang3.StringUtils.isBlank(sxmManager.getCurrentSongName())) {
                    // Artist and song are replaced together or not at all. Live values win over
                    // both ChannelData and the Channel.
                    artistName = sxmManager.getCurrentArtistName();
                    songName = sxmManager.getCurrentSongName();
                }
            }
        }
        listItem.setTitle((CharSequence) artistName);
        listItem.setSubtitle(songName);
        listItem.setData(channel);
        return listItem;
    }

    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        List<ListItem> finalConnectedZonesList = new ArrayList<>();
        if (resultSet instanceof CategoryDataSet) {
            CategoryDataSet dataSet = (CategoryDataSet) resultSet;

            if (dataSet.getCategories() != null) {
                // A missing first category is not an error; the list stays empty
                if (dataSet.getCategories().length > 0 && dataSet.getCategories()[0] != null && dataSet.getCategories()[0].getChannelInfoDataSet() != null) {
                    Channel[] channelArray = dataSet.getCategories()[0].getChannelInfoDataSet().getChannels();
                    for (Channel item : channelArray) {
                        // Null entries are skipped rather than shown as blank rows.
                        if (item == null) {
                            continue;
                        }
                        finalConnectedZonesList.add(createChannelItem(item));
                    }
                }
            }
        }
        return finalConnectedZonesList;
    }

    @Override
    protected void onContextMenuClick(View view, ListItem item, int position) {
        super.onContextMenuClick(view, item, position);
        if (item != null && item.getData() instanceof Channel) {
            Channel itemChannel = (Channel) item.getData();
            // Favorite screens offer removal, others offer adding; both are sent as ordinals.
            int dialogType = isChannelFavorite() ? PlayerActions.ChannelDialogType.REMOVE_FROM_FAVORITE.ordinal() : PlayerActions.ChannelDialogType.CHANNEL_FAVORITE.ordinal();
            Intent openDialogIntent = new Intent();
            openDialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            openDialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", dialogType);
            openDialogIntent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", itemChannel);
            getLocalBroadcaster().sendBroadcast(openDialogIntent);
        }
    }

    /**
     * Called with the index of the item the user tapped. Items that are not a Channel are not supported.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Requires a non-null item.
        if (item.getData() instanceof Channel) {
            Channel channel = (Channel) item.getData();

            // Checked before the pause-point rule, so tapping the current channel never shows the
            // pause-lost dialog.
            if (SiriusXmPlaybackHelper.getInstance().isCurrentMedia(item.getData())) {
                // Show Now Playing, if the channel item clicked is already current channel in player
                showNowPlaying();
                return;
            }
            PlaybackSource playbackSource = player.getPlaybackSource(sessionManager.getCurrentZone());
            // The warning is shown only when paused on a SiriusXM radio or episode source and the
            // pause point cannot be kept. In every other case buffering starts directly.
            if (!SiriusXmPlaybackHelper.getInstance().canKeepPausePoint() && player.isPaused(sessionManager.getCurrentZone())
                    && (playbackSource == PlaybackSource.SIRIUSXM_RADIO || playbackSource == PlaybackSource.SIRIUSXM_EPISODE)) {
                // Show dialog PAUSE_POINT_LOST if there is pause-point for Channel
                showPausePointLostDialog(channel);
            } else {
                Bundle channelItem = new Bundle();
                channelItem.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", channel);
                SiriusXmPlaybackHelper.getInstance().startBuffering(getLocalBroadcaster(), channelItem, SiriusXMBufferType.CHANNEL_BUFFER);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout root must itself be a TextView because of the cast below.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) view;
        text.setText(getString(R.string.No_Content_Found));
        return view;
    }

    @Override
    protected void onSaveMenuState(Bundle outState, String activeMenuAlias) {
        // The flag is written only while a timer exists. The timer is stopped so it does not tick
        // while the state is saved.
        if (refreshTimer != null) {
            outState.putBoolean("com.solrovia.playfi.siriusxm.extra.is_timer_running", true);
            stopTimer();
        }
    }

    @Override
    protected void onRestoreMenuState(Bundle savedInstanceState, String activeMenuAlias) {
        // A missing key reads as false, so no timer is started.
        if (savedInstanceState.getBoolean("com.solrovia.playfi.siriusxm.extra.is_timer_running")) {
            startTimer();
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createBackgroundTask(int startOffset, int itemCount) {
        // startOffset and itemCount are ignored. The whole set loads in one task, which matches
        // isSinglePageLoad true and page size -1.
        return new CategoryLoadTask(getLocalBroadcaster());
    }

    @Override
    protected void onLoadFailure(Intent resultIntent) {
        // Overwrites the action on the caller's intent before broadcasting that same intent.
        resultIntent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getLocalBroadcaster().sendBroadcast(resultIntent);
    }

    @Override
    protected int handleResult(Intent resultIntent) {
        int listSize = 0;
        Object resultSet = resultIntent.getSerializableExtra("ResultSet");
        if (resultSet instanceof CategoryDataSet) {
            ((SiriusXmChannelsState) viewModel).categoryDataSet = (CategoryDataSet) resultIntent.getSerializableExtra("ResultSet");
            Category[] categoryArray = ((SiriusXmChannelsState) viewModel).categoryDataSet.getCategories();
            if (categoryArray != null) {
                // Counts categories, not channels.
                listSize = categoryArray.length;
            }
        }
        return listSize;
    }

    @Override
    protected int getStartOffset() {
        return 0;
    }

    /**
     * Provides the result data set to be used by the Adapter to create list item views.
     *
     * @return a {@link CategoryDataSet} to be used when creating the dataset for the Adapter.
     * @throws SiriusXMException if any error occurs that prevents data from being fetched
     */
    protected abstract CategoryDataSet fetchCategoryData() throws SiriusXMException;

    /**
     * Fetches the metadata of the listed channels.
     */
    protected abstract void refreshData();

    /**
     * Indicates whether we are dealing with favorite channels
     * or not.
     *
     * @return false by default, to allow for overriding by
     * implementing classes if instance dealing primarily with favorite
     * channels.
     */
    protected boolean isChannelFavorite() {
        return false;
    }

    /**
     * Provides the icon resource set on each channel item.
     *
     * @return -1 by default
     */
    protected int getIconResId() {
        return -1;
    }

    @Override
    protected String getLogTag() {
        return "SiriusXmAbsChannelsFragment";
    }

    @Override
    protected int getPageSize() {
        // Paired with isSinglePageLoad; no paging is used.
        return -1;
    }

    @Override
    protected boolean isSinglePageLoad() {
        return true;
    }
    //endregion

    //region - Helpers

    /**
     * Cancel the timer which periodically requests live metadata
     */
    public void stopTimer() {
        // Safe to call repeatedly. Nulling the field lets onSaveMenuState see that no timer runs.
        if (refreshTimer != null) {
            // Timer.cancel drops all scheduled ticks; a tick already running still finishes.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void startTimer() {
        refreshTimer = new Timer();
        // The first request fires after 1000 ms, then every getRefreshInterval() ms. An interval
        // of zero or less makes scheduleAtFixedRate throw IllegalArgumentException. Being
        // fixed-rate, late ticks run back-to-back to catch up.
        refreshTimer.scheduleAtFixedRate(new MetadataRefreshTask(this.getLocalBroadcaster()), 1000, sxmManager.getRefreshInterval());
    }

    /**
     * Browse to the Now Playing View for the current playing channel
     */
    private void showNowPlaying() {
        Intent openDialogIntent = new Intent();
        openDialogIntent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        getLocalBroadcaster().sendBroadcast(openDialogIntent);
    }
    //endregion

    //region - Getters

    /**
     * The loaded categories, which ChannelMetadataReceiver builds the rows from again.
     */
    @Override
    protected Object createStateObject() {
        return super.createStateObject();
    }

    /**
     * @return The {@link ChannelDataSet} which contains a list of {@link ChannelData}.
     */
    protected ChannelDataSet getChannelDataSet() {
        // The casts rely on getViewModelClass returning SiriusXmChannelsState.
        return ((SiriusXmChannelsState) viewModel).channelDataSet;
    }

    /**
     * @param channelDataSet The {@link ChannelDataSet} which contains a list of {@link ChannelData}.
     */
    public void setChannelDataSet(ChannelDataSet channelDataSet) {
        ((SiriusXmChannelsState) viewModel).channelDataSet = channelDataSet;
    }
    //endregion

    @Override
    protected Object getCachedResultSet() {
        return ((SiriusXmChannelsState) viewModel).categoryDataSet;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    @Override
    protected boolean isItemActive(ListItem item, int position) {
        // Same test onItemClick uses to decide between Now Playing and buffering.
        return SiriusXmPlaybackHelper.getInstance().isCurrentMedia(item.getData());
    }
}
