/*
 * Runs when the dialog's confirming button is tapped. It reads the fragment's current browse
 * result, refreshes the preset container, and then hands every item id of that result to the queue
 * manager along with the row index stored at construction.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;

/**
 * The Yes of "create a new play queue?": the container's tracks replace the queue and play from
 * the chosen row.
 */
class QueueConfirmListener implements DialogInterface.OnClickListener {

    final ContentFragment fragment;
    final int position;

    QueueConfirmListener(ContentFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowseContentSuperSet data = fragment.getBrowseData();
        // Nothing happens if the browse data was dropped (ReloadReceiver sets it to null) or the
        // fragment has no activity, since the broadcast manager is built from that activity.
        if (data == null || data.getBrowseResponse() == null || fragment.getActivity() == null) {
            return;
        }
        fragment.updatePresetContainer();
        DLNASingleton.getQueueManager().playQueue(LocalBroadcastManager.getInstance(fragment.getActivity()),
                data.getBrowseResponse().getItemIds(), position, null, null, true, true, true);
    }
}
