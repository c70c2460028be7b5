/*
 * Runnable that, when run, calls showSetupFailed on the activity reached through the given
 * AuthorizeListenerImpl.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaActivityRefreshRunnable implements Runnable {

    final AlexaActivity.AuthorizeListenerImpl receiver;

    AlexaActivityRefreshRunnable(AlexaActivity.AuthorizeListenerImpl receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showSetupFailed();
    }

}
