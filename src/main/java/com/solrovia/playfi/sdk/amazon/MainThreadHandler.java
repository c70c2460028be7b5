/*
 * Handles, on the main thread, the messages AmazonMusicManager sends when a browse finds the
 * sign-in gone: the error is reported (to be shown, and the user signed out).
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler {

    private final AmazonMusicManager manager;

    MainThreadHandler(final AmazonMusicManager manager, final Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(final Message message) {
        if (message.getData().containsKey("access_token_expired_error_message")) {
            final Error error = new Error();
            error.setBrief("Amazon Music");
            error.setErrorString("Please sign in to Amazon Music again.");
            error.setErrorCode(AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED.ordinal());
            error.setShouldLogout();
            AmazonErrorManager.getInstance().handleError(error, manager.getActiveZone());
        }
    }
}
