/*
 * Holds one progress reading so it can be posted as a Runnable; run reports it to the listener in
 * milliseconds.
 */
package com.solrovia.playfi.sdk.player;

/**
 * Tells a listener how far a zone's track has played, on the player's handler.
 */
class PositionNotifier implements Runnable {
    private final PlayFiPlayer.PositionTimerTask task;
    private final ErrorListener listener;
    private final PlaybackSource source;
    private final int positionSeconds;
    private final int durationSeconds;

    PositionNotifier(PlayFiPlayer.PositionTimerTask task, ErrorListener listener, PlaybackSource source,
            int positionSeconds, int durationSeconds) {
        this.task = task;
        this.listener = listener;
        this.source = source;
        this.positionSeconds = positionSeconds;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public void run() {
        // task.zone is read when run executes, not when the notifier is built; multiplying by
        // 1000L makes the product a long, so 90 s becomes 90000 ms without int overflow.
        listener.onProgress(task.zone, source, positionSeconds * 1000L, durationSeconds * 1000L);
    }
}
