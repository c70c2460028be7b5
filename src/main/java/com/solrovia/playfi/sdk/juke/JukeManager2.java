package com.solrovia.playfi.sdk.juke;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

@SuppressWarnings("Convert2Diamond")
public class JukeManager2 {

    private JukeErrorCode error;
    ErrorListener listener;
    private Zone session;

    /**
     * The holder class delays creating the instance until first use, and class initialisation
     * makes that creation happen once.
     */
    public static JukeManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final JukeManager2 INSTANCE = new JukeManager2();
    }

    public Zone getErrorZone() {
        return session;
    }

    public void clearError() {
        error = null;
    }

    @Deprecated
    public interface ErrorListener {
        void onError(JukeErrorCode error);
    }

    public void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * A null error is ignored. The error and zone are stored even without a listener, so getError
     * and getErrorZone can be polled. clearError resets only the error.
     */
    public void postError(JukeErrorCode error, Zone session) {
        if (error != null) {
            this.error = error;
            this.session = session;

            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new JukeErrorNotifier(this, error));
            }
        }
    }

    public JukeErrorCode getError() {
        return error;
    }
}
