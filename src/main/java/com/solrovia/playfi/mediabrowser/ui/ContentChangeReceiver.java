/*
 * Reloads a MediaBrowserListFragment's data when the media browser content-changed broadcast
 * arrives, but only while the fragment reports receiving as enabled and it already has an adapter.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContentChangeReceiver extends BroadcastReceiver {
    final MediaBrowserListFragment fragment;

    ContentChangeReceiver(MediaBrowserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.fragment.isReceiverEnabled()) {
            String action = intent.getAction();
            char c = 65535;
            // The numeric test runs first, and only the equals check on the action string sets c
            // to 0.
            if (action.hashCode() == -2085576545 && action.equals("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed")) {
                c = 0;
            }
            // Reload the list when the media browser content has changed
            if (c == 0 && this.fragment.hasAdapter()) {
                this.fragment.reloadData();
            }
        }
    }
}
