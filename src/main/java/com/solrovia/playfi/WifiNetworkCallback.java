package com.solrovia.playfi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps the app's traffic on the Wi-Fi network (where the speakers are) while one is available,
 * also when another network (mobile data) is the system's default.
 */
class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

	final PlayFiApplication app;

	WifiNetworkCallback(PlayFiApplication app) {
		this.app = app;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void onAvailable(Network network) {
		AppLog.info(AppLog.TAG, "WifiNetworkCallback - Wi-Fi available, binding the process to it");
		connectivity().bindProcessToNetwork(network);
	}

	@Override
	public void onLost(Network network) {
		AppLog.info(AppLog.TAG, "WifiNetworkCallback - Wi-Fi lost");
		ConnectivityManager manager = connectivity();
		if (network.equals(manager.getBoundNetworkForProcess())) {
			manager.bindProcessToNetwork(null);
		}
	}
}
