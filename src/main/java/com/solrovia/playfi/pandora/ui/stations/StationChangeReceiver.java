package com.solrovia.playfi.pandora.ui.stations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Loads a station list again after one of its stations was deleted or renamed.
 */
class StationChangeReceiver extends BroadcastReceiver {

    private final StationListFragment fragment;

    StationChangeReceiver(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            fragment.refreshStations();
        }
    }
}
