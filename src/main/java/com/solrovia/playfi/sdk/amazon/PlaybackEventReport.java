/*
 * One playback event report: start or stop of a track, its reason, the position and the time,
 * sent to the event collector of the track.
 */
package com.solrovia.playfi.sdk.amazon;

class PlaybackEventReport {

    final int eventType;
    final int reason;
    final long positionMs;
    final String timestamp;
    final boolean stopTask;

    PlaybackEventReport(final int eventType, final int reason, final long positionMs, final String timestamp, final boolean stopTask) {
        this.eventType = eventType;
        this.reason = reason;
        this.positionMs = positionMs;
        this.timestamp = timestamp;
        this.stopTask = stopTask;
    }

    /** The report as parameters appended to the event collector. */
    String toQuery() {
        return "?type=" + (eventType == PlaybackEventType.START.getValue() ? "START" : "STOP") + "&reason=" + reason
                + "&positionMs=" + positionMs + "&time=" + timestamp + (stopTask ? "&final=true" : "");
    }
}
