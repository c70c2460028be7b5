package com.solrovia.playfi.alexa.connectedspeaker.ui;

/**
 * Sets or appends a message in the test screen's text view, on the UI thread. Does nothing once
 * the view is unbound.
 */
class ShowMessageRunnable implements Runnable {

    private final AlexaConnectedSpeakerTestFragment fragment;
    private final boolean append;
    private final String message;

    ShowMessageRunnable(AlexaConnectedSpeakerTestFragment fragment, boolean append, String message) {
        this.fragment = fragment;
        this.append = append;
        this.message = message;
    }

    @Override
    public void run() {
        if (fragment.mTextView == null) {
            return;
        }
        if (append) {
            fragment.mTextView.append(message);
        } else {
            fragment.mTextView.setText(message);
        }
    }
}
