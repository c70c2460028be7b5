package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The media server's content changed (ContentFragment's check): the pages loaded so far are
 * dropped and the list empties, so that it loads the container again.
 */
class ReloadReceiver extends BroadcastReceiver {

    final ContentFragment owner;

    ReloadReceiver(ContentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.dlna.content_fragment.reload_list_view".equals(intent.getAction())) {
            owner.setBrowseData(null);
            owner.clearList();
        }
    }
}
