package com.solrovia.playfi.qobuz.ui;

/**
 * Where tracks added to the play queue go: right after the current track, or at the end.
 */
public enum QueuePosition {
    NEXT,
    LAST
}
