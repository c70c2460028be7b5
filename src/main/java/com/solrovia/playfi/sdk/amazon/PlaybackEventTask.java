/*
 * Sends one playback event report on its own thread (the timestamp may need a time server).
 */
package com.solrovia.playfi.sdk.amazon;

/**
 * Every value is fixed when the task is built except the timestamp, which run fetches when the
 * report is actually sent.
 */
class PlaybackEventTask implements Runnable {

    private final AmazonMusicManager manager;
    private final int eventType;
    /**
     * Passed as the report's reason code; for example GroupSettings.USER_STOP gives 8.
     */
    private final int groupType;
    private final String eventCollector;
    private final boolean isStopTask;
    private final long playbackPosition;

    PlaybackEventTask(final AmazonMusicManager manager, final int eventType, final int groupType, final String eventCollector,
            final boolean isStopTask, final long playbackPosition) {
        this.manager = manager;
        this.eventType = eventType;
        this.groupType = groupType;
        this.eventCollector = eventCollector;
        this.isStopTask = isStopTask;
        this.playbackPosition = playbackPosition;
    }

    @Override
    public void run() {
        // The timestamp is fetched here rather than in the constructor, so a task that waits in a
        // queue reports the time of sending.
        final PlaybackEventReport report = new PlaybackEventReport(eventType, groupType, playbackPosition, manager.getUtcTimestamp(), isStopTask);
        // The report is stored on the manager before it is sent, so it is recorded even if the
        // send fails.
        manager.playbackEventReport = report;
        manager.nativeBridge.reportPlaybackEvent(eventCollector + report.toQuery());
    }
}
