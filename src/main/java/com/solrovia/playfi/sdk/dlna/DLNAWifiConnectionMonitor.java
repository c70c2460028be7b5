package com.solrovia.playfi.sdk.dlna;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Watches the Wi-Fi connection that the DLNA media servers are reached on. When Wi-Fi is connected
 * on another address than the one the servers were found on, the servers are looked up again.
 */
class DLNAWifiConnectionMonitor {

    static final String TAG = "sdk.dlna";
    static final String LOG_PREFIX = "DLNAWifiConnectionMonitor - ";

    final WifiHelper wifiHelper;

    DLNAWifiConnectionMonitor(Context context, StereoChannel channel) {
        wifiHelper = new WifiHelper(context, channel);
    }

    /** Runs a check of the connection now. */
    void check() {
        new WifiConnectionCheckTask(this).run();
    }

    /**
     * The Wi-Fi state as the check task reads it.
     */
    static class WifiHelper {
        private final Context context;
        private final StereoChannel channel;
        private String address;

        WifiHelper(Context context, StereoChannel channel) {
            this.context = context;
            this.channel = channel;
        }

        /** @return true if Wi-Fi (or another network) is connected. */
        boolean getDeviceCount() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /** Logs the selected server and the address it was found on. */
        void getStatus() {
            DlnaLog.logDebug(TAG, LOG_PREFIX + "server [" + channel.getSelectedServer() + "] found on [" + address + "]");
        }

        /** @return the local address on which the servers were last looked up. */
        String getGroups() {
            return address;
        }

        /** Looks the servers up again. */
        void getHostName() {
            channel.getServers(false);
        }

        /** Keeps the local address on which the servers were found. */
        void setAddress(String address) {
            this.address = address;
        }

        /** @return this device's Wi-Fi address, dotted. */
        String getLocalAddress() {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        }
    }
}
