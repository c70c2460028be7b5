/*
 * On a long press, looks up the IPs of the session's source and primary devices. It shows pairing
 * progress when they match and linking progress otherwise.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.AppLog;

class SessionPairedLongClickListener implements View.OnLongClickListener {

    final SessionModule sessionModule;

    SessionPairedLongClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public boolean onLongClick(View view) {
        // Requires a non-null session, which is read for both device ids.
        String pairedWithIp = sessionModule.controller.getDeviceIp(sessionModule.session.getSourceDeviceId());
        String primaryIp = sessionModule.controller.getDeviceIp(sessionModule.session.getPrimaryDeviceId());
        AppLog.log("SessionModule", "pairedWithIp: " + pairedWithIp + ", primaryIp: " + primaryIp);

        // The IPs are compared ignoring case. A null source IP always counts as a mismatch and
        // leads to linking progress.
        if (pairedWithIp != null && pairedWithIp.equalsIgnoreCase(primaryIp)) {
            sessionModule.showPairingProgress();
        }
        else {
            sessionModule.showLinkingProgress();
        }

        return true;
    }

}
