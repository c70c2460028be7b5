/*
 * Relays the outcome of a Dropbox login to one registered listener held by a process-wide
 * singleton. A caller registers a listener with initialize, and the login flow later calls
 * notifyLoginCompleted, which routes to onLoginSuccess or onLoginFailure depending on the flag.
 * The listener is stored as a plain Object, so anything that does not implement
 * DropboxLoginListener is accepted but never called back.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.util.Log;

/**
 * Simple wrapper around {@link Object} class and to provide proper callback for login notification from Dropbox.
 */
public class DropboxLoginNotifier {

    /**
     * An instance of {@link Object}. This can be an instance of {@link DropboxLoginListener}
     */
    private Object listener;

    /**
     * Get an instance of DropboxLoginNotifier.
     *
     * @return An instance of DropboxLoginNotifier.
     */
    public static DropboxLoginNotifier getInstance() {
        // The holder class is loaded only on the first call, so the single instance is created
        // lazily, and class initialization by the JVM runs that creation exactly once.
        return InstanceHolder.instance;
    }

    /**
     * Private constructor for singleton.
     */
    private DropboxLoginNotifier() {
        // hidden constructor
    }

    /**
     * Holder class for the instance.
     */
    private static class InstanceHolder {
        /**
         * The instance of DropboxLoginNotifier
         */
        private static final DropboxLoginNotifier instance = new DropboxLoginNotifier();
    }

    /**
     * Sets the listener object.
     *
     * @param listener A {@link DropboxLoginListener}.
     */
    public void initialize(Object listener) {
        Log.d("Dropbox intialize ", "====== dropbox ========== ");
        // A later call replaces the previous listener, and passing null stops all callbacks
        // because the notify path skips a null listener.
        this.listener = listener;
    }

    /**
     * Notify the login status to listener.
     *
     * @param accountId The account Id against which the login was done.
     * @param isTransaction true if the login succeeded, false otherwise
     */
    public void notifyLoginCompleted(String accountId, boolean isTransaction) {

        // Reading the field once into a local means the type check and the callback act on the
        // same object even if initialize runs at the same time.
        Object listenerLocal = this.listener;
        Log.d("Dropbox notifyOnCompletionOfLoginProcess called ", "====== dropbox ========== success = " + isTransaction);
        // With no listener registered, or one of another type, neither branch calls anything and
        // only the log lines are written.
        if (isTransaction) {
            if (listenerLocal != null && listenerLocal instanceof DropboxLoginListener) {
                ((DropboxLoginListener) listenerLocal).onLoginSuccess(accountId);
            }
        } else {
            if (listenerLocal != null && listenerLocal instanceof DropboxLoginListener) {
                ((DropboxLoginListener) listenerLocal).onLoginFailure(accountId);
            }
        }

        Log.d("Dropbox notifyOnCompletionOfLoginProcess outside ", "====== dropbox ========== ");
    }
}
