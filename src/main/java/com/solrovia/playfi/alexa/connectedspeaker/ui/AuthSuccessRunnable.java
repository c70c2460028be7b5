package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * Shows the signed-in user on the test screen, on the UI thread.
 */
class AuthSuccessRunnable implements Runnable {

    private final AlexaAuthorizationListener listener;
    private final AuthorizeResult result;

    AuthSuccessRunnable(AlexaAuthorizationListener listener, AuthorizeResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.fragment.showUserInfo(result);
    }
}
