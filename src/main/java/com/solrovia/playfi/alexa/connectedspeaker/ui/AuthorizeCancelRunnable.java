/*
 * Holds a sign-in cancellation together with the splash screen fragment, so that handing it over
 * can be queued as a Runnable instead of being called at once.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;

/**
 * Hands a cancelled sign-in to the splash screen on the UI thread.
 */
class AuthorizeCancelRunnable implements Runnable {

    private final AlexaConnectedSpeakerSplashScreenFragment fragment;
    private final AuthCancellation cancellation;

    AuthorizeCancelRunnable(AlexaConnectedSpeakerSplashScreenFragment fragment, AuthCancellation cancellation) {
        this.fragment = fragment;
        this.cancellation = cancellation;
    }

    @Override
    public void run() {
        // The same cancellation object given to the constructor is passed on, unchanged.
        fragment.onAuthorizeCancelled(cancellation);
    }
}
