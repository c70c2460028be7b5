/*
 * Told by the native layer when a request needs a signed-in user while no token is held: it asks
 * Login with Amazon for a fresh token and waits for it (AmazonMusicManager.waitForFreshToken).
 */
package com.solrovia.playfi.sdk.amazon;

class ProfileRefreshListener {

    private final AmazonMusicManager manager;

    ProfileRefreshListener(final AmazonMusicManager manager) {
        this.manager = manager;
    }

    void onAuthenticationRequired() {
        if (manager.authManager != null) {
            manager.waitForFreshToken();
        }
    }
}
