package com.solrovia.playfi.vtuner.ui.helper;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The navigation of one vTuner list: the broadcaster through which its launch requests reach
 * VtunerActivity.
 */
public class VtunerNavigationHelper {

    private final LocalBroadcastManager broadcastManager;

    public VtunerNavigationHelper(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }
}
