/*
 * Remembers which Rhapsody screens show data that has changed since they loaded it (a track
 * removed from the library, a station added), by screen name and, where a screen shows one
 * item, by that item's id. A screen asks when it comes back and loads again if so.
 */
package com.solrovia.playfi.rhapsody.ui;

import java.util.HashSet;
import java.util.Set;

public class FragmentNavigator {

    private final Set<String> stale = new HashSet<>();

    private static String key(String screen, String id) {
        return id == null ? screen : screen + "/" + id;
    }

    /** Marks the screen (for the given item, or for no item when id is null) as out of date. */
    public synchronized void invalidate(String screen, String id) {
        stale.add(key(screen, id));
    }

    /** Marks the screen as out of date, as {@link #invalidate(String, String)}. */
    public void requestRefresh(String screen, String id) {
        invalidate(screen, id);
    }

    /** @return whether the screen must load again; the mark is dropped as it is read. */
    public synchronized boolean needsRefresh(String screen, String id) {
        return stale.remove(key(screen, id));
    }

    /** @return whether the screen must load again, as {@link #needsRefresh(String, String)}. */
    public boolean shouldRefresh(String screen, String id) {
        return needsRefresh(screen, id);
    }

    /** Forgets every mark: the screens that load from here on show fresh data anyway. */
    public synchronized void reset() {
        stale.clear();
    }
}
