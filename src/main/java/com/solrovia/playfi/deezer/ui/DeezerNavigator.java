/*
 * Keeps which Deezer screens are on show and which have to load their content again because the
 * user's library changed (a fragment tag, optionally with an entry key such as a playlist id), and
 * sends the screens' navigation requests to DeezerActivity.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

public class DeezerNavigator {

    private final Set<String> stale = new HashSet<>();
    private final Set<String> shown = new HashSet<>();
    Context context;

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private static String key(String tag, String entry) {
        return entry == null ? tag : tag + ":" + entry;
    }

    /** Sends a navigation request (a launch action) to DeezerActivity. */
    public void navigate(Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public synchronized void removeFragment(String tag) {
        stale.add(key(tag, null));
    }

    public synchronized void removeFragment(String tag, String entry) {
        stale.add(key(tag, entry));
    }

    public void invalidateFragment(String tag) {
        removeFragment(tag);
    }

    public void invalidateFragmentEntry(String tag, String entry) {
        removeFragment(tag, entry);
    }

    /** Whether the screen has to load again; answering clears the flag. */
    public synchronized boolean needsRefresh(String tag) {
        return stale.remove(key(tag, null));
    }

    public synchronized boolean needsRefresh(String tag, String entry) {
        return stale.remove(key(tag, entry)) | stale.remove(key(tag, null));
    }

    public synchronized boolean isFragmentShown(String tag) {
        return shown.contains(tag);
    }

    synchronized void setFragmentShown(String tag, boolean isShown) {
        if (isShown) {
            shown.add(tag);
        } else {
            shown.remove(tag);
        }
    }

    /** Forgets all flags; called when the menu is shown again. */
    public synchronized void reset() {
        stale.clear();
    }
}
