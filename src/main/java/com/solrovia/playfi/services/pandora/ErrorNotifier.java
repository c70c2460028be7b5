package com.solrovia.playfi.services.pandora;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Holds the last Pandora error, with its zone, and tells the error listener on the main thread.
 */
public class ErrorNotifier {

    private static final ErrorNotifier INSTANCE = new ErrorNotifier();
    private PandoraResult error;
    private Zone errorZone;
    private String partnerName;
    private ErrorListener errorListener;

    public interface ErrorListener {

        void onError(PandoraResult result);
    }

    public static ErrorNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Records the error (with the partner or user it concerns) and tells the listener.
     */
    public void notifyError(PandoraResult result, String partnerName) {
        ErrorListener listener;
        synchronized (this) {
            error = result;
            this.partnerName = partnerName;
            errorZone = UserSettings.getInstance().getSelectedZone();
            listener = errorListener;
        }
        if (listener != null && result != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(result));
        }
    }

    /**
     * Errors that stop Pandora for the user (timeout, licensing, inactive account, disabled
     * device) are recorded and told; the others are left to the screen that got them.
     */
    public void handleError(PandoraResult result, String user) {
        switch (result) {
            case CONNECTION_TIMEOUT:
            case LICENSING_RESTRICTIONS:
            case USER_NOT_ACTIVE:
            case ERROR_DEVICE_DISABLED:
            case MAINTENANCE_MODE:
                notifyError(result, user);
                break;
            default:
                break;
        }
    }

    public synchronized PandoraResult getError() {
        return error;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    public synchronized String getPartnerName() {
        return partnerName;
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }

    public synchronized void clear() {
        clearError();
        partnerName = null;
    }
}
