package com.solrovia.playfi.vtuner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.vtuner.VtunerLaunchMode;
import com.solrovia.playfi.searchhistory.SearchHistoryEntry;
import com.solrovia.playfi.searchhistory.SearchHistoryStore;
import com.solrovia.playfi.vtuner.history.HistoryEntry;
import com.solrovia.playfi.vtuner.ui.helper.VtunerNavigationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves between the vTuner screens (a launch request is a local broadcast that VtunerActivity
 * handles) and keeps the vTuner search history in the app's search history store.
 */
public class VtunerNavigator {

    /** Broadcast that asks VtunerActivity to play the item in its extras. */
    public static final String LAUNCH_PLAYABLE = "com.solrovia.playfi.vtuner.launch_playable";

    /** Broadcast that asks VtunerActivity to open the list of the item in its extras. */
    public static final String LAUNCH_BROWSE = "com.solrovia.playfi.vtuner.launch_common_list_fragment";

    /** The history store's user id under which the vTuner searches are kept. */
    private static final String HISTORY_USER = "vtuner";

    private static final VtunerNavigator INSTANCE = new VtunerNavigator();

    private SearchHistoryStore store;

    public static VtunerNavigator getInstance() {
        return INSTANCE;
    }

    public VtunerNavigationHelper getNavigationHelper(Context context) {
        initialize(context);
        return new VtunerNavigationHelper(context);
    }

    public void launch(LocalBroadcastManager broadcastManager, Bundle extras, VtunerLaunchMode mode) {
        Intent intent = new Intent(mode == VtunerLaunchMode.PLAYABLE ? LAUNCH_PLAYABLE : LAUNCH_BROWSE);
        intent.putExtras(extras);
        broadcastManager.sendBroadcast(intent);
    }

    public synchronized void initialize(Context context) {
        if (store == null) {
            store = new SearchHistoryStore(context.getApplicationContext());
            store.openDatabase();
        }
    }

    /**
     * @return the saved searches, newest first; null before initialize
     */
    public synchronized List<HistoryEntry> getHistory() {
        if (store == null) {
            return null;
        }
        List<HistoryEntry> history = new ArrayList<>();
        List<SearchHistoryEntry> entries = store.getHistory(HISTORY_USER);
        if (entries != null) {
            for (SearchHistoryEntry entry : entries) {
                history.add(new HistoryEntry(entry.getTerm()));
            }
        }
        return history;
    }

    public synchronized void addToHistory(String query) {
        if (store != null && query != null && !query.trim().isEmpty()) {
            store.addSearch(query.trim(), 0, HISTORY_USER);
        }
    }

    public synchronized void clearHistory() {
        if (store != null) {
            store.clearHistory(HISTORY_USER);
        }
    }
}
