/*
 * Shows the recommended channels as rows and starts channel playback when one is tapped.
 * createTask loads recommendations for the channel ids held by SiriusXmManager, handleResult
 * passes the RecommendedDataSet to setDataSet, and getItems2 turns the channels of its first
 * RecommendedData entry into rows through buildChannelItem. Channel metadata (artist, song,
 * current show) is kept separately in the shared SiriusXmChannelsState view model and merged into
 * each row. A ChannelMetadataReceiver, registered in onActivityCreated and unregistered in onStop,
 * stores fresh metadata and rebuilds the rows while the fragment is resumed. Dialogs and
 * navigation are requested by local broadcasts.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMBufferType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMPlaybackState;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackHelper;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;
import com.solrovia.playfi.siriusxm.browse.AbsRecommendedFragment;
import com.solrovia.playfi.siriusxm.playback.ChannelsLoadTask;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Lists the recommended channels.
 *
 */

public class RecommendedChannelsFragment extends AbsRecommendedFragment {

    /**
     * Args/Variables of the Fragment.
     */
    private ApplicationSingleton appState;
    private PlayerManager playerManager;
    private SiriusXmManager siriusXm;
    private BroadcastReceiver metadataReceiver;
     /**
      * Read by ChannelMetadataReceiver to drop broadcasts. onResume sets it and only onStop clears
      * it, so it stays true through onPause.
      */
     boolean isResumed;

    /**
     * When set, onStop cancels it and drops the reference.
     */
    private Timer refreshTimer;

    /**
     * Package-private so ChannelMetadataReceiver can use it as a case label, which also requires
     * it to be a compile-time constant string.
     */
    static final String GET_CHANNEL_METADATA_ACTION = "RecommendedChannelsFragment.get_channel_metadata_action";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver keeps a reference to this fragment. It is registered here and unregistered
        // in onStop, so after a stop no metadata broadcasts reach the fragment until
        // onActivityCreated runs again.
        this.metadataReceiver = new ChannelMetadataReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action");
        filter.addAction(GET_CHANNEL_METADATA_ACTION);
        getBroadcastManager().registerReceiver(this.metadataReceiver, filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onItemClick later reads playerManager and appState, so both must be fetched here.
        appState = ApplicationSingleton.getInstance();
        playerManager = PlayerManager.getInstance();
        siriusXm = SiriusXmManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        this.isResumed = false;

        getBroadcastManager().unregisterReceiver(this.metadataReceiver);

        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    /**
     * Holds channel metadata, not the recommendations; buildChannelItem checks it and its channel
     * array for null.
     */
    protected ChannelDataSet getDataSet() {
        return ((SiriusXmChannelsState) this.viewModel).channelDataSet;
    }

    /**
     * The loaded recommendations, which the rows are built from (getDataSet holds the channels'
     * metadata), and which ChannelMetadataReceiver builds them from again.
     */
    @Override
    protected Object createStateObject() {
        return getContent();
    }

    /**
     * Returns the same object as createStateObject; ChannelMetadataReceiver passes it to getItems2
     * when rebuilding rows.
     */
    @Override
    protected Object getResultSet() {
        return getContent();
    }

    protected void setChannelDataSet(ChannelDataSet dataSet) {
        ((SiriusXmChannelsState) this.viewModel).channelDataSet = dataSet;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.recommended_channels_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.recommended_channels_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text,  null, false);
        ((TextView)emptyView).setText(getString(R.string.Recommended_Channels_Not_Available));
        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(final int firstResult, final int maxResults) {
        // The recommended channel ids come from SiriusXmManager as one string. The task reports
        // through this fragment's success and failure actions.
        String channelIdList = SiriusXmManager.getInstance().getRecommendedIds(AssetType.CHANNEL);
        return new LoadRecommendedTask(channelIdList, AssetType.CHANNEL, this.getBroadcastManager(), getSuccessAction(),
				getFailureAction());
    }

    private void showPausePointLostDialog(Channel metadata) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // The dialog type is sent as an ordinal, so its value depends on the declaration order of
        // ChannelDialogType.
        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.PAUSE_POINT_LOST.ordinal());
        intent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", metadata);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem> getItems2(Object receiver0) {
        List<ListItem> items = new ArrayList<>();

        // Rows come only from the first RecommendedData entry. A missing level, an empty channel
        // array or any other object type yields an empty list, and null channels inside the array
        // are skipped.
        if (receiver0 instanceof RecommendedDataSet &&
                ((RecommendedDataSet) receiver0).getRecommendedData() != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData().length > 0 &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0] != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0].getChannels() != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0].getChannels().length > 0) {

            for (Channel channel : ((RecommendedDataSet) receiver0).getRecommendedData()[0].getChannels()) {
                if (channel != null) {
                    items.add(buildChannelItem(channel));
                }
            }
        }

        return items;
    }

    /**
     * The row text starts as the channel's name and streaming name. Matching metadata then
     * replaces each line with its non-blank artist or song and attaches the current show. Last, if
     * live SiriusXM radio in the current zone is on this channel, the manager's artist and song
     * replace both lines. Example: metadata with artist A and song B shows A over B; if the
     * channel is playing live with artist C and song D, the row shows C over D. The image URL
     * always comes from the channel.
     */
    protected ListItem buildChannelItem(Channel channelMetadata) {
        String channelName = channelMetadata.getName();
        String channelDescription = channelMetadata.getStreamingName();
        String channelArtUrl = channelMetadata.getImageUrl();

        if (this.getDataSet() != null && this.getDataSet().getChannelsData() != null) {
            for (ChannelData channelData : this.getDataSet().getChannelsData()) {
                // This id match is case-sensitive, unlike the one against the playing channel
                // below; a blank channel id never matches.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(channelMetadata.getChannelId()) && channelMetadata.getChannelId().equals(channelData
                        .getChannelId())) {
                    if (!org.apache.commons.lang3.StringUtils.isBlank(channelData.getArtistName())) {
                        channelName = channelData.getArtistName();
                    }
                    if (!org.apache.commons.lang3.StringUtils.isBlank(channelData.getSongName())) {
                        channelDescription = channelData.getSongName();
                    }
                    Show currentShow = channelData.getCurrentlyPlayingShow();
                    if (currentShow != null && org.apache.commons.lang3.StringUtils.isNotBlank(currentShow.getGuid())) {
                        // This changes the Channel object itself, which is reused when rows are
                        // rebuilt from the same result set.
                        channelMetadata.setShow(currentShow);
                    }
                }
            }
        }

        SiriusXmManager siriusXmManager = SiriusXmManager.getInstance();
        PlayerManager playerManager = PlayerManager.getInstance();
        ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
        // Applies only while the current zone is playing or paused with the SIRIUSXM_RADIO source;
        // episode playback does not count.
        if (siriusXmManager.getCurrentMetadata() != null
                && (playerManager.isPlaying(applicationSingleton.getCurrentZone()) || playerManager.isPaused(applicationSingleton
                .getCurrentZone()))
                && playerManager.getPlaybackSource(applicationSingleton.getCurrentZone()) == PlaybackSource.SIRIUSXM_RADIO) {
            // With the radio source active, the current metadata is treated as a Channel, and its
            // id is compared ignoring case.
            Channel channelMetadataFromManager = (Channel) siriusXmManager.getCurrentMetadata();
            if (channelMetadata.getChannelId().equalsIgnoreCase(channelMetadataFromManager.getChannelId())) {
                // The mode must be LIVE and both the artist and song must be non-blank, otherwise
                // neither line changes.
                if (siriusXmManager.getPlaybackMode() == SiriusXMPlaybackState.LIVE && siriusXmManager.getCurrentArtistName() != null &&
                        !org.apache.commons.lang3.StringUtils.isBlank(siriusXmManager.getCurrentArtistName()) && siriusXmManager.getCurrentSongName() != null &&
                        !org.apache.commons.lang3.StringUtils.isBlank(siriusXmManager.getCurrentSongName())) {
                    channelName = siriusXmManager.getCurrentArtistName();
                    channelDescription = siriusXmManager.getCurrentSongName();
                }
            }
        }

        ListItem channelItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
        channelItem.setText((CharSequence) channelName);
        channelItem.setSubtext(channelDescription);
        channelItem.setImageUrl(channelArtUrl);
        channelItem.setPlaceholderResId(-1);
        // The Channel is kept as row data; canSelectItem, onItemClick and showContextMenu read it
        // back.
        channelItem.setData(channelMetadata);
        return channelItem;
    }

    @Override
    protected int handleResult(Intent intent) {
        // Any other payload leaves the stored data set unchanged; the method returns 0 in every
        // case.
        Serializable resultSerial = intent.getSerializableExtra("ResultSet");

        if (resultSerial instanceof RecommendedDataSet) {
            this.setDataSet((RecommendedDataSet) resultSerial);
        }

        return 0;
    }

    @Override
    protected boolean canSelectItem(ListItem item, int position) {
        // A row counts as selected only while it is the current media.
        return SiriusXmPlaybackHelper.getInstance().isCurrentMedia(item.getData());
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item.getData() instanceof Channel) {
            Channel channelMetadata = (Channel) item.getData();

            // Tapping the channel that is already current opens the now-playing screen instead of
            // buffering it again.
            if (SiriusXmPlaybackHelper.getInstance().isCurrentMedia(item.getData())) {//already playing this
                // channel
                this.showNowPlayingChannel();
            } else {
                PlaybackSource activeSource = this.playerManager.getPlaybackSource(this.appState.getCurrentZone());
                // A different channel is not started when the helper says the pause point cannot
                // be kept and a SiriusXM radio or episode source is paused in the current zone.
                // Instead the pause-point-lost dialog is requested with the tapped channel, and
                // nothing is buffered here.
                if (!SiriusXmPlaybackHelper.getInstance().canKeepPausePoint() && this.playerManager.isPaused(this.appState
                        .getCurrentZone())
                        && (activeSource == PlaybackSource.SIRIUSXM_RADIO || activeSource == PlaybackSource
                        .SIRIUSXM_EPISODE)) {
                    // Pause point lost
                    this.showPausePointLostDialog(channelMetadata);
                    return;
                }

                Bundle channelArgs = new Bundle();
                // The tapped Channel travels to the buffering helper under the channel metadata
                // key.
                channelArgs.putSerializable("com.solrovia.playfi.siriusxm.channel_metadata", channelMetadata);

                SiriusXmPlaybackHelper.getInstance().startBuffering(this.getBroadcastManager(),
                        channelArgs, SiriusXMBufferType.CHANNEL_BUFFER);
            }
        }
    }

    private void showNowPlayingChannel() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void showContextMenu(final View anchor, final ListItem item, final int index) {
        // After the base menu runs, rows carrying a Channel also request the favorite dialog;
        // other rows get only the base behaviour.
        super.showContextMenu(anchor, item, index);

        if (item != null && item.getData() instanceof Channel) {
            Channel channelMetadata = (Channel) item.getData();

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.CHANNEL_FAVORITE.ordinal());
            intent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata", channelMetadata);

            getBroadcastManager().sendBroadcast(intent);

        }
    }

     /**
      * Package-private so ChannelMetadataReceiver can call it when a metadata request arrives; the
      * task uses this fragment's broadcast manager.
      */
     final void requestChannelMetadata() {
        new ChannelsLoadTask(getBroadcastManager(), "", false, false, true).execute();
    }
}
