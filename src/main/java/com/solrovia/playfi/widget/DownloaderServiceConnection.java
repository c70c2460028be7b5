/*
 * Connection callback used by AsyncServiceHelper to bind to AsyncTaskExecutorService. On connect
 * it attaches the binder and stores it in the helper's executorService; on disconnect it clears
 * that field, which turns enqueueTask and cancelTasks into no-ops.
 */
package com.solrovia.playfi.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrovia.playfi.AppLog;

/**
 * Service connection to {@link AsyncTaskExecutorService} that stores its binder in the helper.
 */
class DownloaderServiceConnection implements ServiceConnection {

    final AsyncServiceHelper helper;

    DownloaderServiceConnection(AsyncServiceHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.info("AsyncServiceHelper","Connected to Downloader service [" + name + "]");
        // The cast assumes the service returns its ExecutorBinder from onBind.
        AsyncTaskExecutorService.ExecutorBinder binder = (AsyncTaskExecutorService.ExecutorBinder) service;
        binder.attach();
        // Stored only after attach(), so the helper never sees an unattached binder.
        helper.executorService = binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.info("AsyncServiceHelper","Disconnected from Downloader service [" + name + "]");
        helper.executorService = null;
    }
}
