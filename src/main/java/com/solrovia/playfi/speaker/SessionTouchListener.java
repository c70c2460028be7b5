/*
 * Handles a single click on a session's previous-track control, and only while the module is
 * editable. It stamps the module's last transport time, then either shows the loading dialog for a
 * Spotify session that is neither in-between nor a preset, or asks the controller to play the
 * previous track on the device, unlocks the view and tags a "previous" stat.
 */
package com.solrovia.playfi.speaker;

import android.os.SystemClock;
import android.view.View;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.views.SingleClickListener;

/**
 * Sends a "previous" command for the session's device when clicked.
 */
class SessionTouchListener extends SingleClickListener {
    final SessionModule sessionModule;
    final boolean inBetweenSession;
    final boolean presetSession;
    final PlayFiDevice2 device;
    final View view;

    /**
     * The parameter id is stored as inBetweenSession and what as presetSession.
     */
    SessionTouchListener(SessionModule module, boolean id, boolean what, PlayFiDevice2 dte, View v)
    {
        sessionModule = module;
        inBetweenSession = id;
        presetSession = what;
        device = dte;
        view = v;
    }

    @Override
    public void onSingleClick(View v) {
        if(sessionModule.isEditable()) {
            // The time is stamped before the Spotify check, so it is recorded even when no command
            // is sent.
            sessionModule.lastTransportTime = SystemClock.elapsedRealtime();
            // Here the method returns early and skips the command, the unlock and the stat.
            if (!inBetweenSession && !presetSession &&
                    sessionModule.session
                            .getSessionType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
                sessionModule.showLoadingDialog();
                return;
            }
            sessionModule.controller
                    .playPrevious(device);

            sessionModule.unlockUI(view, true);

            sessionModule.tagStats("previous");
        }
    }
}
