/*
 * Reacts to channel metadata broadcasts for a SiriusXmAbsChannelFragment, but only while that
 * fragment's resumed flag is set; broadcasts that arrive otherwise are dropped, not queued. One
 * action asks the fragment to refresh its data. The other hands it a new ChannelDataSet and
 * rebuilds the list rows from the fragment's state object.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

class ChannelMetadataReceiver extends BroadcastReceiver {

    final SiriusXmAbsChannelFragment fragment;

    ChannelMetadataReceiver(SiriusXmAbsChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.resumed) {
            String action = intent.getAction();
            // A broadcast without an action makes this string switch throw NullPointerException.
            switch (action) {
                case "AbsChannelFragment.get_channel_metadata_action":
                    fragment.refreshData();
                    break;
                case "com.solrovia.playfi.siriusxm.refresh_metadata_update_action":
                    if (intent.getExtras() != null
                            && intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set") != null) {
                        fragment.setChannelDataSet(
                                ((ChannelDataSet) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.channel_metadata_result_set")));
                        // Runs after setChannelDataSet, so the rows are rebuilt only once the new
                        // set has been handed over.
                        fragment.setItems(fragment.buildListItems(fragment.createStateObject()));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
