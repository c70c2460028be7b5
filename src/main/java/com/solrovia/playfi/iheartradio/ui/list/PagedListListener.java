package com.solrovia.playfi.iheartradio.ui.list;

/**
 * A list of stations that hears what the station actions changed (a favourite toggled, a station
 * added to For You or deleted), so that it shows the change; each call passes on to the name that
 * the lists use for it.
 */
public interface PagedListListener {

    default void onFavoriteToggled() {
        refreshFavoritesList();
    }

    default void onForYouAdded() {
        refreshOnResume();
    }

    default void onStationDeleted() {
        refreshFavoritesList();
    }

    default void refreshFavoritesList() {
    }

    default void refreshOnResume() {
    }

    default void onDataCleared() {
    }

    default void clearActiveTask() {
    }
}
