/*
 * Runnable that, when run, shows the progress dialog of the activity reached through the given
 * AuthorizeProductTask.
 */
package com.solrovia.playfi.alexa.ui;

class AlexaActivityResumeRunnable implements Runnable {

    final AlexaActivity.AuthorizeProductTask receiver;

    AlexaActivityResumeRunnable(AlexaActivity.AuthorizeProductTask receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.showProgressDialog();
    }

}
