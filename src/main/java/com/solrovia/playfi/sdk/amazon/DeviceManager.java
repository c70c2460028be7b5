/*
 * The speakers the Amazon client knows (MAC address or name and player URL), kept in the app's
 * preferences, and the browse answers kept per path for them.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the speakers in memory and mirrors each one in a private preferences file as a single
 * string keyed by name, so load must run before getEntries shows the stored speakers. Every method
 * except the constructor is synchronized on the instance, so task threads and the main thread see
 * one list.
 */
class DeviceManager {

    private static final String PREFERENCES = "com.solrovia.playfi.sdk.amazon.devices";

    private final SharedPreferences preferences;
    private final List<DeviceEntry> entries = new ArrayList<>();
    /**
     * Holds browse answers keyed by path; getCachedItems returns null for a path with no entry.
     */
    private final Map<String, List<CachedItem>> cachedItems = new HashMap<>();
    private String playerUrl;

    DeviceManager(final Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    synchronized void load() {
        entries.clear();
        // The list is cleared first, so loading replaces the list rather than merging into it;
        // each key becomes the MAC address and String.valueOf turns any stored value into text.
        for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
            final DeviceEntry entry = new DeviceEntry();
            entry.setMacAddress(stored.getKey());
            entry.setPlayerUrl(String.valueOf(stored.getValue()));
            entries.add(entry);
        }
    }

    /**
     * Only memory is cleared and the preferences file is left as it is, so a later load brings the
     * speakers back.
     */
    synchronized void release() {
        entries.clear();
        cachedItems.clear();
    }

    synchronized List<DeviceEntry> getEntries() {
        // A copy is returned so callers can iterate it while other threads add or remove speakers.
        return new ArrayList<>(entries);
    }

    synchronized void putEntry(final String name, final String url) {
        // Keeps at most one entry per name; the break is needed because removing inside a for-each
        // loop would throw ConcurrentModificationException on the next step.
        for (DeviceEntry entry : entries) {
            if (entry.getMacAddress().equals(name)) {
                entries.remove(entry);
                break;
            }
        }
        final DeviceEntry entry = new DeviceEntry();
        entry.setMacAddress(name);
        entry.setPlayerUrl(url);
        entries.add(entry);
        // apply writes in the background, and the same key overwrites the earlier URL.
        preferences.edit().putString(name, url).apply();
    }

    synchronized void removeEntry(final DeviceEntry entry) {
        entries.remove(entry);
        // The stored value is removed by its MAC address even when the entry was not in the list.
        preferences.edit().remove(entry.getMacAddress()).apply();
    }

    synchronized List<CachedItem> getCachedItems(final String path) {
        return cachedItems.get(path);
    }

    synchronized void setPlayerUrl(final String url) {
        playerUrl = url;
    }
}
