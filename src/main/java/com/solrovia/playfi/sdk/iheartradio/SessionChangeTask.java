package com.solrovia.playfi.sdk.iheartradio;

/**
 * Tells the manager's session listener, on the main thread, of a session change.
 */
class SessionChangeTask implements Runnable {
    private final IHeartRadioManager manager;
    private final IHeartRadioErrorCode sessionCode;

    SessionChangeTask(IHeartRadioManager manager, IHeartRadioErrorCode sessionCode) {
        this.manager = manager;
        this.sessionCode = sessionCode;
    }

    @Override
    public void run() {
        IHeartRadioManager.SessionListener listener = manager.listener;
        if (listener != null) {
            listener.onSessionChanged(sessionCode);
        }
    }
}
