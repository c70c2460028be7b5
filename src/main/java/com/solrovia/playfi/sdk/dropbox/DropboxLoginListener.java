package com.solrovia.playfi.sdk.dropbox;

/**
 * Callback implemented to notify the Dropbox login process status to the caller.
 *
 */
public interface DropboxLoginListener {

    /**
     * Called when the login is unsuccessful.
     *
     * @param accountId The account Id against which the Dropbox login request was made.
     */
    void onLoginFailure(String accountId);

    /**
     * Called when the login is successful.
     *
     * @param accountId The account Id against which the Dropbox login request was made.
     */
    void onLoginSuccess(String accountId);
}
