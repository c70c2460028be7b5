/*
 * Builds and sends one stream report when run, on whatever thread runs it. For live radio it
 * reports the current live station's id with the step's name; for talk, playlist and other sources
 * it reports the current item's payload, the stream answer's reporting key, a station-type ordinal
 * and the current time. The current station, item and stream info are read at run time, not at
 * construction, so the report follows what plays when the task runs. A RuntimeException is logged
 * rather than thrown.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Reports off the caller's thread that a stream started (step one) or played long enough to
 * count (step two): a live station's start, else the current item of the station or playlist.
 */
class ReportTask implements Runnable {

    private final IHeartRadioPlayback playback;
    private final PlaybackSource source;
    private final ReportStep step;

    ReportTask(IHeartRadioPlayback playback, PlaybackSource source, ReportStep step) {
        this.playback = playback;
        this.source = source;
        this.step = step;
    }

    @Override
    public void run() {
        try {
            // Live radio returns here in every case; with no current live station nothing is sent.
            if (source == PlaybackSource.IHEARTRADIO_LIVE_RADIO) {
                LiveStation station = playback.getCurrentLiveStation();
                if (station != null) {
                    playback.reportStreamStarted(station.getId(), step.name());
                }
                return;
            }
            StreamItems item = source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ? playback.getCurrentTalkItems()
                    : playback.getCurrentStreamItems();
            StreamingUrlInfo info = playback.getStreamingUrlInfo();
            if (item != null) {
                // Example: IHEARTRADIO_PLAYLIST sends STATION_COLLECTION.ordinal(), which is 2,
                // while any source other than talk or playlist sends STATION_RADIO, 0.
                int type = source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ? StationType.STATION_PODCAST.ordinal()
                        : source == PlaybackSource.IHEARTRADIO_PLAYLIST ? StationType.STATION_COLLECTION.ordinal()
                        : StationType.STATION_RADIO.ordinal();
                // REPORT_STREAM_ONE sends step 0 and REPORT_STREAM_TWO step 1; a null stream
                // answer sends a null reporting key.
                playback.reportStationEvent(0, step.ordinal(), item.getReportPayload(),
                        info != null ? info.getReportingKey() : null, type, System.currentTimeMillis());
            }
        } catch (RuntimeException e) {
            IHeartLog.logTagged(IHeartRadioPlayback.logTag, "report not sent: " + e);
        }
    }
}
