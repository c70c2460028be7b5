package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;

/**
 * Hands a failed sign-in to the splash screen on the UI thread.
 */
class AuthorizeErrorRunnable implements Runnable {

    private final AlexaConnectedSpeakerSplashScreenFragment fragment;
    private final AuthError error;

    AuthorizeErrorRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthError error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public void run() {
        fragment.onAuthorizeError(error);
    }
}
