/*
 * Receiver created by RadioNowPlayingFragment to refresh that fragment's options menu when a
 * remove_favorite broadcast arrives.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FavoriteRemovedReceiver extends BroadcastReceiver {
    final RadioNowPlayingFragment fragment;

    FavoriteRemovedReceiver(RadioNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This method is invoked when the receiver receives an intent.
     * @param context The Context in which the receiver is
     *                running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions have no effect; the filter built alongside this receiver in
        // RadioNowPlayingFragment lists only remove_favorite.
        switch (action) {
            case "com.solrovia.playfi.kkbox.remove_favorite":
                // When getActivity() is null nothing is refreshed; otherwise invalidating the menu lets
                // onPrepareOptionsMenu pick the favorite icon again.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
                break;
        }
    }
}
