package com.solrovia.playfi.siriusxm.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Reloads the channels' metadata (all channels, or one category's) and hands it to the channel
 * lists by broadcast: the refresh_metadata_update_action, or its recommended variant for the
 * recommended channels, with the data set under channel_metadata_result_set. A failed load sends
 * nothing, so the lists keep what they show.
 */
public class ChannelsLoadTask extends BackgroundTask2<Void, Void, ChannelDataSet> {

    private final LocalBroadcastManager broadcaster;
    private final String categoryKey;
    private final boolean allChannels;
    private final boolean recommended;

    /**
     * @param favorites   unused: the favourite channels load as a category like any other
     * @param recommended whether the result goes to the recommended channels
     */
    public ChannelsLoadTask(LocalBroadcastManager broadcaster, String categoryKey, boolean allChannels,
                            boolean favorites, boolean recommended) {
        this.broadcaster = broadcaster;
        this.categoryKey = categoryKey;
        this.allChannels = allChannels;
        this.recommended = recommended;
    }

    @Override
    protected ChannelDataSet doInBackground(Void... params) {
        try {
            return allChannels || categoryKey == null || categoryKey.isEmpty()
                    ? SiriusXmManager.getInstance().getChannels()
                    : SiriusXmManager.getInstance().getChannelsFor(categoryKey);
        } catch (SiriusXMException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChannelDataSet result) {
        if (result != null) {
            Intent intent = new Intent(recommended ? "com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action"
                    : "com.solrovia.playfi.siriusxm.refresh_metadata_update_action");
            intent.putExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set", result);
            broadcaster.sendBroadcast(intent);
        }
    }

    @Override
    protected int getPriority() {
        return 3;
    }
}
