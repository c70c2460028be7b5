/*
 * On each broadcast it receives, reads the Wi-Fi network's state from the ConnectivityManager and
 * passes whether Wi-Fi is connected to the controller's setNetworkChanged.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the controller when the Wi-Fi connection comes or goes.
 */
class WifiConnectionMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		// A missing manager or a missing Wi-Fi network counts as disconnected, so false is passed.
		PlayFiSingleton.getInstance().setNetworkChanged(wifi != null && wifi.isConnected());
	}
}
