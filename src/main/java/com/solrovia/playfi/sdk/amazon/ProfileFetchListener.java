/*
 * Answer to the token request that follows a successful authorization: the token goes through the
 * same path as an automatic sign-in (validated, stored, profile fetched), which then reports
 * success to the authorization's callback. Errors go back to the authorization listener.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

class ProfileFetchListener implements APIListener {

    private final AmazonMusicManager.AuthorizationListener authorizationListener;

    ProfileFetchListener(final AmazonMusicManager.AuthorizationListener authorizationListener) {
        this.authorizationListener = authorizationListener;
    }

    @Override
    public void onSuccess(final Bundle bundle) {
        final AmazonMusicManager manager = AmazonMusicManager.getInstance();
        manager.setAuthorizationCallback(manager.authorizationCallback);
    }

    @Override
    public void onError(final AuthError error) {
        authorizationListener.onError(error);
    }
}
