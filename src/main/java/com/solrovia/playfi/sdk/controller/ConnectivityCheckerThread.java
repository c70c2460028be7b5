/*
 * Polls a zone's connection once a second on its own thread and stops when the primary device or
 * the Wi-Fi link is reported lost. On a loss it stops the check and reports the loss through
 * PlayFiSingleton before exiting. Otherwise the loop runs until terminate clears the running flag.
 */
package com.solrovia.playfi.sdk.controller;

class ConnectivityCheckerThread extends Thread {

    private static final String TAG = "ConnectivityCheckerThread";
    /**
     * Static, so terminate on any instance ends the loop of every running instance, and each run
     * sets it true again for all of them.
     */
    private static boolean running = false;
    private final int id;

    ConnectivityCheckerThread(int id) {
        this.id = id;
    }

    void terminate() {
        Logger.debug(TAG + id, "Terminate Thread");
        running = false;
    }

    @Override
    public void run() {
        Logger.debug(TAG + id, "Execute Thread");
        running = true;
        ConnectionState connectionState = ConnectionState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;

        // An unpaired zone keeps the last state read, so the loop ends only on a lost state seen
        // while paired, or on terminate.
        while (running) {
            // Query the connection state while the zone is paired
            if (PlayFiSingleton.getInstance().isZonePaired(id)) {
                connectionState = PlayFiSingleton.getInstance().onPrimaryDeviceLost(false,id);
            }
            if (ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST == connectionState
                    || ConnectionState.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionState) {
                Logger.debug(TAG + id, "Lost connectivity");
                PlayFiSingleton.getInstance().stopConnectivityCheck(id);
                PlayFiSingleton.getInstance().onCommunicationLost(id,true);
                break;
            }
            try {
                Thread.sleep(1000); //1 second.
            } catch (InterruptedException e) {
                Logger.error(TAG + id, "Interrupted Exception");
            }
        }
        running = false;
    }
}
