package com.solrovia.playfi.iheartradio.ui.tasks;

/**
 * Told by the station tasks when a station was added or played, so that the For You and My
 * Stations lists show it ({@link #onUpdate()} passes it on under the names that the lists use).
 */
public interface ForYouUpdateListener {

    default void onUpdate() {
        onForYouUpdate();
        onStationsChanged();
        clearTask();
        releaseTasks();
        releaseTask();
    }

    default void onForYouUpdate() {
    }

    default void onStationsChanged() {
    }

    /** The task that told this has ended; the list may start another. */
    default void clearTask() {
    }

    /** As {@link #clearTask()}, for the lists that hold several station tasks. */
    default void releaseTasks() {
    }

    /** As {@link #clearTask()}, under the name the podcast lists use. */
    default void releaseTask() {
    }
}
