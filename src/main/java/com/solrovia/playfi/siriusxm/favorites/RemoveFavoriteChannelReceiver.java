/*
 * Listens for the remove-favorite-success broadcast and makes the owning favorite channels list
 * drop its cached data and load again, so a removed channel leaves the list.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;

/**
 * Class that handles Broadcast Intents related to Removing a Favorite Channel.
 */
class RemoveFavoriteChannelReceiver extends BroadcastReceiver {

    final FavoriteChannelsFragment fragment;

    RemoveFavoriteChannelReceiver(FavoriteChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the remove-success one are ignored by the switch.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.siriusxm.remove_favorite_channel_success":
                fragment.setChannelDataSet((ChannelDataSet) null);
                fragment.reloadData();
                break;
        }
    }
}
