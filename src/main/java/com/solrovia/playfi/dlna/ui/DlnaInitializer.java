/*
 * Starts the background search for DLNA servers when DLNASingleton runs it. Only when Wi-Fi is
 * connected and DlnaServerManager is ready does it reset the singleton's search counters. It then
 * starts a dedicated handler thread, attaches a SearchHandler on that thread's looper, and starts
 * the search. Otherwise it does nothing.
 */
package com.solrovia.playfi.dlna.ui;

import android.os.HandlerThread;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;

class DlnaInitializer implements Runnable {
    final DLNASingleton singleton;

    DlnaInitializer(DLNASingleton dlnaSingleton) {
        singleton = dlnaSingleton;
    }

    @Override
    public void run() {

        // Without Wi-Fi or a ready manager, the search state is left as it was and no thread is
        // created.
        if (AppSession.getInstance().isWifiConnected() && DlnaServerManager.getInstance().isReady()) {

            AppLog.info("com.solrovia.playfi", "DLNASingleton - DLNASingleton initialize called... ");
            // Counters are reset before the handler exists, so the new search starts from zero and
            // not stopped.
            singleton.searchCount = 0;
            singleton.searchStopped = false;
            // Handler on a background thread for the server search
            HandlerThread handlerThread = new HandlerThread("Search thread");
            handlerThread.start();
            // Each run creates a new HandlerThread; the handler must be assigned before
            // startSearch, which uses it.
            singleton.searchHandler = new DLNASingleton.SearchHandler(handlerThread.getLooper(), singleton);

            singleton.startSearch();

        }
    }
}
