/*
 * Retries device discovery. If the controller reports no devices, it restarts the search, marks
 * the discovery failure as shown and schedules dismissRunnable 5000 ms later. If devices exist,
 * the failure display is dismissed immediately.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;

import java.util.List;

class RestartSearchRunnable implements Runnable {
    final ModuleFragment fragment;

    RestartSearchRunnable(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List allDevices = fragment.mPlayerController.getAllDevices();
        AppLog.verbose("ModularUI", "DiscoveryFailure - mRestartSearchRunnable - " + allDevices);
        // A null device list is treated the same as an empty one.
        if (allDevices == null || allDevices.size() == 0) {
            fragment.mPlayerController.startSearchingForPlayFiDevices();
            fragment.discoveryFailureShown = true;
            fragment.mainHandler.postDelayed(fragment.dismissRunnable, 5000L);
        } else {
            AppLog.verbose("ModularUI", "DiscoveryFailure - mRestartSearchRunnable - devices found!");
            fragment.dismissDiscoveryFailure();
        }
    }
}
