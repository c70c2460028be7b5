/*
 * Receives the three outcomes of an Alexa authorization request (cancel, error and success) and
 * moves each onto the owning fragment's UI thread. Each outcome is wrapped, with this listener and
 * the outcome object, in its own runnable. When the fragment is no longer added, the outcome is
 * dropped and nothing runs.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

class AlexaAuthorizationListener extends AuthorizeListener {
    final AlexaConnectedSpeakerTestFragment fragment;

    AlexaAuthorizationListener(AlexaConnectedSpeakerTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override  // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
    public void onCancel(final AuthCancellation cancellation) {
        // Checking isAdded first matters because a fragment that is not added has no activity, so
        // getActivity() could not be used to reach the UI thread.
        if(this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new AuthCancelRunnable(this, cancellation));
        }
    }

    @Override  // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
    public void onError(final AuthError error) {
        if(this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new AuthErrorRunnable(this, error));
        }
    }

    @Override  // com.amazon.identity.auth.device.api.authorization.AuthorizeListener
    public void onSuccess(final AuthorizeResult result) {
        if(this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new AuthSuccessRunnable(this, result));
        }
    }
}
