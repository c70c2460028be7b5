/*
 * Run on the UI thread after a failed TransferRunnable invoke, to request a retry.
 */
package com.solrovia.playfi.sling.ui;

class UiCallbackRunnable implements Runnable {

    final TransferRunnable task;

    UiCallbackRunnable(TransferRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callbacks.onRetryRequested();
    }
}
