/*
 * Answer of Login with Amazon to the sign-out of AmazonMusicManager.logout: the stored user name
 * goes with it.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;
import com.solrovia.playfi.sdk.controller.Logger;

/**
 * A successful sign-out removes only the stored user name; a failed one leaves the name in place.
 */
class LogoutListener implements APIListener {

    private final AmazonMusicManager manager;

    LogoutListener(final AmazonMusicManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(final Bundle bundle) {
        Logger.info("sdk.amazon", "AMAZON : signed out of Login with Amazon");
        // Without an app context the name stays in the default preferences, because there is no
        // file to edit.
        if (manager.appContext != null) {
            // apply writes in the background, so a read straight after may still see the name.
            PreferenceManager.getDefaultSharedPreferences(manager.appContext).edit()
                    .remove("com.solrovia.playfi.sdk.amazon.username").apply();
        }
    }

    @Override
    public void onError(final AuthError error) {
        // The failure is only logged at debug level; it is not retried and no caller is told.
        Logger.debug("sdk.amazon", "AMAZON : sign-out of Login with Amazon failed", error);
    }
}
