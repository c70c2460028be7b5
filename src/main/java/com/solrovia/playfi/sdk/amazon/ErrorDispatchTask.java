/*
 * Hands an error reported to the AmazonErrorManager to its listener, on the main thread.
 */
package com.solrovia.playfi.sdk.amazon;

class ErrorDispatchTask implements Runnable {

    private final AmazonErrorManager errorManager;
    private final Error error;

    ErrorDispatchTask(final AmazonErrorManager errorManager, final Error error) {
        this.errorManager = errorManager;
        this.error = error;
    }

    @Override
    public void run() {
        if (errorManager.errorListener != null) {
            errorManager.errorListener.onError(error);
        }
    }
}
