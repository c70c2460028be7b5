/*
 * Reloads the owning playlists list when a media browser content-changed broadcast arrives, but
 * only while that list is the visible tab and ready to load; every other action is ignored.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaContentReceiver extends BroadcastReceiver {
    final PlaylistsFragment owner;

    MediaContentReceiver(PlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner.menuVisible) {
            String action = intent.getAction();

            switch (action) {
                case "com.solrovia.playfi.mediabrowser.action.media_browser_content_changed":
                    if (owner.isReadyToLoad()) {
                        owner.reloadItems();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
