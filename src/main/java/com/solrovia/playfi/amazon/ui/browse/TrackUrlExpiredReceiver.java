/*
 * Receives the track_url_expired action: the stream URLs of the listed tracks have expired, so the
 * browse result is dropped and loaded again.
 */
package com.solrovia.playfi.amazon.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TrackUrlExpiredReceiver extends BroadcastReceiver {
    final AbstractBrowseFragment fragment;

    TrackUrlExpiredReceiver(AbstractBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.clearBrowseData();
    }
}
