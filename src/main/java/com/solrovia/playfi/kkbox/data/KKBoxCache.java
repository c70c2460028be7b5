/*
 * Keeps recent search texts in private SharedPreferences as one newline-separated string, with an
 * in-memory list alongside it. The constructor reads nothing, so load() must run before getItems()
 * returns any kept entries. add() and clear() write the whole list back each time. Every public
 * method is synchronized on the instance, so a background caller and the UI thread never change
 * the list at the same moment.
 */
package com.solrovia.playfi.kkbox.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The KKBOX search history, kept on the device: the latest search first, each text once, at most
 * {@link #MAX_ITEMS} of them.
 */
public class KKBoxCache {

    static final int MAX_ITEMS = 20;
    private static final String KEY = "kkbox_search_history";

    private final SharedPreferences preferences;
    private final List<KKBoxItem> items = new ArrayList<>();

    public KKBoxCache(Context context) {
        preferences = context.getSharedPreferences("com.solrovia.playfi.kkbox", Context.MODE_PRIVATE);
    }

    /** Reads the kept history. */
    public synchronized void load() {
        items.clear();
        // A missing key gives an empty string, which splits into one empty piece that the check
        // below skips.
        String kept = preferences.getString(KEY, "");
        for (String text : Arrays.asList(kept.split("\n"))) {
            if (!text.isEmpty()) {
                items.add(new KKBoxItem(text));
            }
        }
    }

    public synchronized List<KKBoxItem> getItems() {
        // Callers get a copy, so they cannot change the list outside the lock.
        return new ArrayList<>(items);
    }

    /** Puts the text first in the history. */
    public synchronized void add(String text) {
        // Newlines separate entries in the stored string, so they become spaces. For example, "
        // rock\npop " is kept as "rock pop".
        String term = text == null ? "" : text.replace('\n', ' ').trim();
        if (term.isEmpty()) {
            return;
        }
        // The loop walks backward, so removing index i does not shift entries it has not visited
        // yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getText().equals(term)) {
                items.remove(i);
            }
        }
        items.add(0, new KKBoxItem(term));
        // With 20 kept, a new text makes 21, and the oldest one, at the end, is dropped.
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        save();
    }

    public synchronized void clear() {
        items.clear();
        save();
    }

    private void save() {
        StringBuilder kept = new StringBuilder();
        for (KKBoxItem item : items) {
            kept.append(item.getText()).append('\n');
        }
        // apply() writes in the background. The newline after the last text leaves an empty piece
        // that load() skips.
        preferences.edit().putString(KEY, kept.toString()).apply();
    }
}
