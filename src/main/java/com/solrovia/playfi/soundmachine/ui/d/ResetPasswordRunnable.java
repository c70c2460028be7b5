/*
 * Sends the reset request through the session manager of the listener's fragment, on whatever
 * thread runs this. A SoundMachineException is only logged, so the caller gets no failure signal.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

/**
 * Sends the password reset request for the username typed in the reset password screen.
 */
class ResetPasswordRunnable implements Runnable {

    final ResetPasswordClickListener listener;
    final String username;

    ResetPasswordRunnable(ResetPasswordClickListener listener, String username) {
        this.listener = listener;
        this.username = username;
    }

    @Override
    public void run() {
        try {
            // The fragment's sessionManager is read only when run executes, so it must be set by
            // then.
            listener.fragment.sessionManager.resetPassword(username);
        } catch (SoundMachineException e) {
            AppLog.log("ResetPasswordRunnable", "password reset failed: " + e.getMessage());
        }
    }
}
