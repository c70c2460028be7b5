/*
 * Holds one process-wide TuneIn event channel. postEvent records the latest event and zone and, if
 * a listener is set, queues a DispatchEventTask on the main looper, so onEvent runs later on the
 * main thread. getLastEvent lets callers poll the most recent event even when no listener was set.
 */
package com.solrovia.playfi.sdk.tunein;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Class that allows developers to listen in on events related to TuneIn playback.
 */
public class TuneInEventDispatcher {
    /**
     * Package-private so DispatchEventTask can read it; setListener replaces any earlier listener.
     */
    TuneInEventListener listener;
    private TuneInEvent lastEvent;
    private Zone lastCallback;

    public static TuneInEventDispatcher getInstance() {
        return DispatcherHolder.INSTANCE;
    }

    public Zone getLastCallback() {
        return lastCallback;
    }

    public void clearLastEvent() {
        // Only the event is cleared; getLastCallback still returns the zone from the last post.
        lastEvent = null;
    }

    @Deprecated
    public interface TuneInEventListener {
        /**
         * Called whenever there is an event for TuneIn.
         * @param event The event.
         * @param callback The Zone associated with the callback.
         */
        void onEvent(TuneInEvent event, Zone callback);
    }

    private static class DispatcherHolder {
        private static final TuneInEventDispatcher INSTANCE = new TuneInEventDispatcher();
    }

    /**
     * Sets a single listener for TuneIn events.
     * @param listener The listener.
     */
    public void setListener(TuneInEventListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the event and posts it to the listener on the main thread.
     * @param event The event.
     */
    public void postEvent(TuneInEvent event, Zone callback) {
        // A null event is ignored entirely, leaving the last event and zone unchanged.
        if (event != null) {
            lastEvent = event;
            lastCallback = callback;
            if (listener != null) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DispatchEventTask(this, event, callback));
            }
        }
    }

    public void setErrorListener(TuneInEventListener listener) {
        setListener(listener);
    }

    /**
     * The last event when it was an error, else null.
     */
    public TuneInEvent getError() {
        TuneInEvent event = lastEvent;
        return event == TuneInEvent.PLAYBACK_ERROR || event == TuneInEvent.OPERATION_TIMED_OUT ? event : null;
    }

    public Zone getErrorZone() {
        return getError() != null ? lastCallback : null;
    }

    public TuneInEvent getLastEvent() {
        return lastEvent;
    }
}
