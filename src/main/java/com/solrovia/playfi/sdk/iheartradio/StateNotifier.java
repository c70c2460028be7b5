package com.solrovia.playfi.sdk.iheartradio;

/**
 * Tells the playback's event listener, on the main thread, that the state changed.
 */
class StateNotifier implements Runnable {
    private final IHeartRadioPlayback playback;

    StateNotifier(IHeartRadioPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void run() {
        StateListener listener;
        synchronized (playback) {
            listener = playback.eventListener;
        }
        if (listener != null) {
            listener.onStateChanged();
        }
    }
}
