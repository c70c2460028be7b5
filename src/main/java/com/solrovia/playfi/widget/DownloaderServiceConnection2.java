/*
 * Tracks the fragment's binding to AsyncTaskExecutorService. On connect it attaches the service's
 * binder and stores it in the owner's downloaderBinder; on disconnect it clears that field, so the
 * owner's null checks skip task calls.
 */
package com.solrovia.playfi.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrovia.playfi.AppLog;

class DownloaderServiceConnection2 implements ServiceConnection {
    final ServiceBoundListFragment owner;

    DownloaderServiceConnection2(final ServiceBoundListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        AppLog.c(owner.logTag, "Connected to Downloader service [" + name + "]");
        // The cast expects the service to return an ExecutorBinder; any other binder type throws
        // ClassCastException here.
        AsyncTaskExecutorService.ExecutorBinder binder = (AsyncTaskExecutorService.ExecutorBinder) service;
        binder.attach();
        owner.downloaderBinder = binder;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only called if the service crashes or is killed.
        AppLog.c(owner.logTag, "Disconnected from Downloader service [" + name + "]");
        owner.downloaderBinder = null;
    }
}
