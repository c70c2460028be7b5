/*
 * A single callback with no arguments that tells the implementer to reload its content.
 */
package com.solrovia.playfi.deezer.ui;

/**
 *  Refresh callback.
 */
public interface DeezerRefreshListener {

    /** Reloads the content; the screens implement it under the names below. */
    default void refresh() {
        onDataChanged();
    }

    /** The library changed: content that shows it is loaded again. */
    default void onDataChanged() {
        refreshIfFavoritesChanged();
    }

    default void refreshIfFavoritesChanged() {
    }
}
