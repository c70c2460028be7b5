/*
 * Keeps which Tidal library screens (a fragment tag, with an optional sub-key such as a My Music
 * tab) have to load their content again because the user's library changed.
 */
package com.solrovia.playfi.tidal.ui;

import java.util.HashSet;
import java.util.Set;

/**
 * Pending-update flags of the Tidal library screens, shared through {@link TidalManager}.
 */
public class LibraryManager {

    private static final LibraryManager INSTANCE = new LibraryManager();

    /** Keys of the screens whose content is out of date. */
    private final Set<String> pending = new HashSet<>();

    /** Keys of all the screens seen so far, so that refresh can mark them all. */
    private final Set<String> known = new HashSet<>();

    private LibraryManager() {
    }

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    private static String key(String fragmentTag, String subKey) {
        return subKey == null ? fragmentTag : fragmentTag + ":" + subKey;
    }

    /**
     * Marks the screen as out of date.
     */
    public synchronized void setPendingUpdate(String fragmentTag, String subKey) {
        String key = key(fragmentTag, subKey);
        known.add(key);
        pending.add(key);
    }

    /**
     * The library behind the screen changed: it loads again when it is next shown.
     */
    public void invalidate(String fragmentTag, String subKey) {
        setPendingUpdate(fragmentTag, subKey);
    }

    /**
     * Same as {@link #invalidate(String, String)}.
     */
    public void refreshFragment(String fragmentTag, String subKey) {
        setPendingUpdate(fragmentTag, subKey);
    }

    /**
     * Whether the screen is out of date. The flag stays set until {@link #cleanup()}.
     */
    public synchronized boolean hasPendingUpdate(String fragmentTag, String subKey) {
        String key = key(fragmentTag, subKey);
        known.add(key);
        return pending.contains(key);
    }

    /**
     * Marks every screen seen so far as out of date.
     */
    public synchronized void refresh() {
        pending.addAll(known);
    }

    public synchronized void cleanup() {
        pending.clear();
        known.clear();
    }
}
