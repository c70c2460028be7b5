package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;

/**
 * Shows a failed sign-in on the test screen, on the UI thread.
 */
class AuthErrorRunnable implements Runnable {

    private final AlexaAuthorizationListener listener;
    private final AuthError error;

    AuthErrorRunnable(AlexaAuthorizationListener listener, AuthError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.fragment.showAuthorizeError(error);
    }
}
