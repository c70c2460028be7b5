/*
 * Reloads a MediaBrowserFragment's data when the media browser content-changed broadcast arrives,
 * once the fragment has an adapter (as ContentChangeReceiver does for MediaBrowserListFragment).
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LegacyContentChangeReceiver extends BroadcastReceiver {
    final MediaBrowserFragment fragment;

    LegacyContentChangeReceiver(MediaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed".equals(intent.getAction())
                && this.fragment.hasAdapter()) {
            this.fragment.reloadData();
        }
    }
}
