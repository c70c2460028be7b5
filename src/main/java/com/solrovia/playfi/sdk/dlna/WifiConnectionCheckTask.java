/*
 * Runnable that checks the monitor's wifi helper and, when getDeviceCount() reports true, calls
 * getStatus() and then calls getHostName() if getGroups() is non-null and differs from the
 * controller's local IP address; when getDeviceCount() reports false it only logs.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Task that checks the wifi connection state of the monitor.
 */
class WifiConnectionCheckTask implements Runnable {

    /**
     * The owning monitor. Its wifiHelper field is read again on every access inside run, so each
     * run uses whatever helper the monitor holds at that moment.
     */
    final DLNAWifiConnectionMonitor monitor;

    /**
     * Constructor used to capture the outer instance.
     *
     * @param mon Instance of DLNAWifiConnectionMonitor.
     */
    WifiConnectionCheckTask(DLNAWifiConnectionMonitor mon) {
        monitor = mon;
    }

    @Override
    public void run() {
        if (monitor.wifiHelper.getDeviceCount()) {
            DlnaLog.logDebug(DLNAWifiConnectionMonitor.TAG, DLNAWifiConnectionMonitor.LOG_PREFIX + "DLNA wifiIsConnected is connected ");

            monitor.wifiHelper.getStatus();

            // The stored address no longer matches the local IP address
            if (monitor.wifiHelper.getGroups() != null && !monitor.wifiHelper.getGroups().equalsIgnoreCase(PlayFiController.getInstance().getLocalIpAddress())) {
                monitor.wifiHelper.getHostName();
            }
        } else {
            DlnaLog.logDebug(DLNAWifiConnectionMonitor.TAG, DLNAWifiConnectionMonitor.LOG_PREFIX + "DLNA wifiIsConnected is not yet connected");
        }

    }
}
