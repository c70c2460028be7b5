/*
 * Posted with a one-second delay after the save transition ends; when run, it calls
 * dismissIfTransitionEnded on the owning fragment.
 */
package com.solrovia.playfi.preset.ui;

class DismissTransitionRunnable implements Runnable {
    final SaveDialogTransitionListener listener;

    DismissTransitionRunnable(SaveDialogTransitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.dismissIfTransitionEnded();
    }
}
