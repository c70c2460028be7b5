/*
 * Passes broadcasts on to a RecommendedChannelsFragment, and acts only while that fragment is
 * resumed. A metadata update stores the received ChannelDataSet in the fragment and rebuilds its
 * rows from the current recommendations, so the artist and song text that buildChannelItem merges
 * in is refreshed. A metadata request makes the fragment start a channels load task.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

/**
 * Refreshes the recommended channels list when channel metadata arrives.
 *
 */

class ChannelMetadataReceiver extends BroadcastReceiver {
    final RecommendedChannelsFragment channelFragment;

    ChannelMetadataReceiver(RecommendedChannelsFragment fragment) {
        this.channelFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is not resumed are dropped, not queued.
        if (this.channelFragment.isResumed) {
            switch (intent.getAction()) {
                case "com.solrovia.playfi.siriusxm.refresh_recommended_metadata_update_action": {
                    // The update is ignored unless it carries a result set. The data set is stored
                    // before the rows are rebuilt because buildChannelItem reads it through
                    // getDataSet.
                    if (intent.getExtras() != null &&
                            intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set") != null) {
                        this.channelFragment.setChannelDataSet((ChannelDataSet) intent.getSerializableExtra(
                                "com.solrovia.playfi.siriusxm.channel_metadata_result_set"));

                        this.channelFragment.setItems(this.channelFragment
                                .getItems2(this.channelFragment.getResultSet()));
                    }
                    break;
                }

                case RecommendedChannelsFragment.GET_CHANNEL_METADATA_ACTION: {
                    this.channelFragment.requestChannelMetadata();
                    break;
                }
            }
        }
    }
}
