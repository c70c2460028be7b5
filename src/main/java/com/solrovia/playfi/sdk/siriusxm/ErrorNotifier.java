package com.solrovia.playfi.sdk.siriusxm;

/**
 * Hands a reported error to the error manager's listener (posted to the main thread).
 */
class ErrorNotifier implements Runnable {

    private final ErrorManager manager;
    private final SiriusXMException error;

    ErrorNotifier(ErrorManager manager, SiriusXMException error) {
        this.manager = manager;
        this.error = error;
    }

    @Override
    public void run() {
        ErrorManager.ErrorListener listener = manager.errorListener;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
