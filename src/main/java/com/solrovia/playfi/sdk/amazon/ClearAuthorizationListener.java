/*
 * Answer of Login with Amazon when the authorization is cleared after a failed sign-in.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;
import com.solrovia.playfi.sdk.controller.Logger;

/**
 * Listener given to Login with Amazon when the authorization is cleared. Both outcomes only write
 * a debug log, and neither one changes any state.
 */
class ClearAuthorizationListener implements APIListener {

    /**
     * The manager is kept only so the success log can report the saved login status.
     */
    private final AmazonMusicManager manager;

    ClearAuthorizationListener(final AmazonMusicManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(final Bundle bundle) {
        // This reads the saved login status after the clear succeeds.
        Logger.debug("sdk.amazon", "AMAZON : authorization cleared, logged in = " + manager.isLoginStatusSaved());
    }

    @Override
    public void onError(final AuthError error) {
        Logger.debug("sdk.amazon", "AMAZON : clearing the authorization failed", error);
    }
}
