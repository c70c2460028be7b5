package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * Hands a successful sign-in to the splash screen on the UI thread.
 */
class AuthorizeSuccessRunnable implements Runnable {

    private final AlexaConnectedSpeakerSplashScreenFragment fragment;
    private final AuthorizeResult result;

    AuthorizeSuccessRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthorizeResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.onAuthorizeSuccess(result);
    }
}
