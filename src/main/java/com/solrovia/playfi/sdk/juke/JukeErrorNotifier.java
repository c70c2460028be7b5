/*
 * Runnable that JukeManager2.postError posts to the main looper to hand one error code to the
 * manager's listener.
 */
package com.solrovia.playfi.sdk.juke;

@SuppressWarnings("ALL")
class JukeErrorNotifier implements Runnable {

    final JukeManager2 manager;
    final JukeErrorCode error;

    JukeErrorNotifier(JukeManager2 manager, JukeErrorCode error) {
        this.manager = manager;
        this.error = error;
    }

    @Override
    public void run() {
        manager.listener.onError(error);
    }
}
