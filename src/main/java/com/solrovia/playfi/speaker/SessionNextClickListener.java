/*
 * Single-click handler for skipping to the next track on one device. It records the transport time
 * on the module, then either sends skip-to-next directly or, for a Spotify session when neither
 * flag is set, shows the module's loading dialog instead of skipping.
 */
package com.solrovia.playfi.speaker;

import android.os.SystemClock;
import android.view.View;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.views.SingleClickListener;

class SessionNextClickListener extends SingleClickListener {
    final SessionModule module;
    final boolean ignoreSession;
    final boolean forceNext;
    final PlayFiDevice2 device;
    final View view;

    SessionNextClickListener(SessionModule sessionModule, boolean ignoreSessionValue, boolean forceNextValue, PlayFiDevice2 playFiDevice, View viewView) {
        this.module = sessionModule;
        this.ignoreSession = ignoreSessionValue;
        this.forceNext = forceNextValue;
        this.device = playFiDevice;
        this.view = viewView;
    }

    @Override
    public void onSingleClick(View view) {
        if (module.isEditable()) {
            // Stamped with elapsedRealtime, which keeps counting through deep sleep and ignores
            // wall-clock changes, and set even on the loading-dialog branch.
            module.lastTransportTime = SystemClock.elapsedRealtime();

            // Either flag bypasses the session-type check; only an unflagged Spotify session takes
            // the loading-dialog branch, which neither unlocks the view nor tags stats.
            if (ignoreSession || forceNext || module.session.getSessionType() != PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
                module.controller.skipToNext(device);
                module.unlockUI(this.view, true);

                module.tagStats("next");
            } else {
                module.showLoadingDialog();
            }
        }
    }
}
