package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;

/**
 * Reloads the show data when a favorite show is removed or the episode consumption changes.
 * Intents received while the fragment is not resumed are queued.
 */
class FavoriteUpdateReceiver extends BroadcastReceiver {

    //region - Member Variables
    final EpisodeListFragment fragment;
    //endregion

    //region - Constructors
    FavoriteUpdateReceiver(EpisodeListFragment fragment) {
        this.fragment = fragment;
    }
    //endregion

    //region - BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is handled until the fragment is resumed; the intent is only queued.
        if (!fragment.resumed) {
            fragment.pendingIntents.add(intent);
            return;
        }

        // Every delivered intent must carry an action.
        String action = intent.getAction();

        // A removal reloads only on the favorites view; a consumption change always reloads.
        if ((action.equals("com.solrovia.playfi.siriusxm.remove_favorite_show_success") && fragment.isFavoritesList()) ||
                 action.equals("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon")) {
            fragment.setDataSet((AODShowDataSet) null);
            fragment.reloadData();
        }
    }
    //endregion
}
