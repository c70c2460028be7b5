package com.solrovia.playfi.sdk.iheartradio;

/**
 * Steps of the stream report: the first report when a stream starts, the second once it has
 * played on.
 */
public enum ReportStep {
    REPORT_STREAM_ONE,
    REPORT_STREAM_TWO;

    /**
     * Why a reported stream ended.
     */
    public enum StopReason {
        STREAM_STOPPED
    }
}
