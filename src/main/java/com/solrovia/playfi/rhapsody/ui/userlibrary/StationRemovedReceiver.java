/*
 * Listens for the broadcast that a station was removed from the library and, for that action only,
 * drops the stations fragment's result set and asks the fragment to reload its list. The receiver
 * keeps the fragment it was built with and logs under that fragment's tag.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;

/**
 * A receiver that reloads the library stations list when a station was removed from the library.
 */
class StationRemovedReceiver extends BroadcastReceiver {

    final StationsFragment fragment;

    StationRemovedReceiver(StationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored, so registering it for extra
        // actions has no effect.
        if ("com.solrovia.playfi.rhapsody.library_station_removed".equals(intent.getAction())) {
            AppLog.log(fragment.logTag, "onLibraryStationRemoved about to call reloadListView()");
            // The held result set is cleared before the reload is requested, not after.
            fragment.setResultSet((RhapsodyStationResultSet) null);
            fragment.reloadListView();
        }
    }
}
