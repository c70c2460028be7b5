/*
 * Runnable that, when run, shows the progress dialog of the activity reached through the given
 * RequestMetadataTask.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaActivityReconnectRunnable implements Runnable {

    final AlexaActivity.RequestMetadataTask receiver;

    AlexaActivityReconnectRunnable(AlexaActivity.RequestMetadataTask receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showProgressDialog();
    }

}
