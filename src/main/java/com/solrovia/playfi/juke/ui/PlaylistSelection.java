package com.solrovia.playfi.juke.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Process-wide list of selected ids in insertion order; the holder class creates the single
 * instance on the first getInstance call.
 */
public class PlaylistSelection {

    private ArrayList<String> items;

    public static PlaylistSelection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PlaylistSelection() {
    }

    public void addItem(String commonId) {

        if (items == null) {
            items = new ArrayList<>();
        }
        // Null, empty and duplicate ids are ignored.
        if (!TextUtils.isEmpty(commonId) && !items.contains(commonId)) {
            items.add(commonId);
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    // Removes item if exists in list, returns true if item was removed
    public boolean removeItem(String commonId) {
        boolean status = false;

        // Returns false before any addItem and for empty ids.
        if (items != null && !TextUtils.isEmpty(commonId)) {
            if (items.contains(commonId)) {
                items.remove(commonId);
                status = true;
            }
        }

        return status;
    }

    // The screens ask under these names whether their tag was flagged for a reload; asking takes
    // the flag off, so each flag reloads one screen once.
    public boolean isCurrentFragment(String tag) {
        return removeItem(tag);
    }

    public boolean needsRefresh(String tag) {
        return removeItem(tag);
    }

    public boolean onIncrementalLoadCanceled(String tag) {
        return removeItem(tag);
    }

    public boolean isNowPlayingContext(String tag) {
        return removeItem(tag);
    }

    // Back at the main menu every screen is built afresh, so no flag is needed any more.
    public void refresh() {
        clear();
    }

    private static class InstanceHolder {
        private static final PlaylistSelection INSTANCE = new PlaylistSelection();
    }
}
