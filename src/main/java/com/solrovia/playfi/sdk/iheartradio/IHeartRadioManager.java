package com.solrovia.playfi.sdk.iheartradio;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Maintains the service state for IHeart media.
 */
public class IHeartRadioManager {
    private IHeartRadioErrorCode session;

    private Zone controller;

    SessionListener listener;

    /**
     * One shared instance, built by the holder class on first access.
     */
    public static IHeartRadioManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Zone getController() {
        return controller;
    }

    /**
     * Clears the IHeart session.
     */
    public void clearSession() {
        // Only the session is cleared; the controller keeps its last value, so getController can
        // still return it.
        session = null;
    }

    /**
     * Listens for IHeart session changes.
     */
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the active IHeart session.
     *
     * @param sessionError  Error code for the session.
     * @param sessionController     Controller owning the session.
     */
    public void setSession(IHeartRadioErrorCode sessionError, Zone sessionController) {
        // A null error code is ignored and leaves session and controller as they were;
        // clearSession is the way to reset the session.
        if (sessionError != null) {
            session = sessionError;
            controller = sessionController;

            if(listener != null) {
                // Posted to the main looper, so the change is handled on the main thread after
                // this method has returned.
                new Handler(Looper.getMainLooper()).post(new SessionChangeTask(this, sessionError));
            }
        }
    }

    /**
     * Gets the active IHeart session.
     *
     * @return IHeart session.
     */
    public IHeartRadioErrorCode getSession() {
        return session;
    }

    /** The app's name for {@link #setListener}: it hears the session's errors. */
    public void setErrorListener(SessionListener listener) {
        setListener(listener);
    }

    /** The app's name for {@link #getSession()}: the error of the session, or null. */
    public IHeartRadioErrorCode getError() {
        return getSession();
    }

    /** The zone whose session reported the error ({@link #getController()}). */
    public Zone getErrorZone() {
        return getController();
    }

    private static class InstanceHolder {
        private static final IHeartRadioManager INSTANCE = new IHeartRadioManager();
    }

    /**
     * Listens for IHeart session changes.
     */
    @Deprecated
    public interface SessionListener {
        /**
         * Invoked when the IHeart session changes.
         *
         * @param sessionCode   Error code indicating the nature of the session
         */
        void onSessionChanged(IHeartRadioErrorCode sessionCode);
    }
}
