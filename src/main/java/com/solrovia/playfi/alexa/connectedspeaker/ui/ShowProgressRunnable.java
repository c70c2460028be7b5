/*
 * Shows the test fragment's progress dialog, reaching the fragment through the task's fragment
 * field when run on the UI thread.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

class ShowProgressRunnable implements Runnable {

    private final AlexaConnectedSpeakerTestFragment.HttpsPostTask task;

    ShowProgressRunnable(AlexaConnectedSpeakerTestFragment.HttpsPostTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.fragment.showProgressDialog();
    }
}
