package com.solrovia.playfi.iheartradio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Hears the location providers change: once a provider is on, the activity goes on with the
 * sign-in that waited for the location.
 */
class LocationReceiver extends BroadcastReceiver {

    final IHeartRadioActivity activity;

    LocationReceiver(IHeartRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            activity.handleLocationEnabled();
        }
    }
}
