package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;

/**
 * Shows a cancelled sign-in on the test screen, on the UI thread.
 */
class AuthCancelRunnable implements Runnable {

    private final AlexaAuthorizationListener listener;
    private final AuthCancellation cancellation;

    AuthCancelRunnable(AlexaAuthorizationListener listener, AuthCancellation cancellation) {
        this.listener = listener;
        this.cancellation = cancellation;
    }

    @Override
    public void run() {
        listener.fragment.showAuthorizeCancelled(cancellation);
    }
}
