package com.solrovia.playfi.vtuner.ui.nowplaying;

/**
 * What a vTuner Now Playing screen shows.
 */
public enum NowPlayingSource {
    RADIO,
    PODCAST
}
