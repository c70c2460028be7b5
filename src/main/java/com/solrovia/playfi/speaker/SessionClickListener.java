/*
 * Ties one PlayFiDevice2 session and one view to a click handler that selects that session through
 * the SessionModule's controller and then refreshes the transport controls.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class SessionClickListener implements View.OnClickListener {
    final SessionModule sessionModule;
    final PlayFiDevice2 session;
    final View view;

    SessionClickListener(SessionModule sessionModule, PlayFiDevice2 session, View view) {
        this.sessionModule = sessionModule;
        this.session = session;
        this.view = view;
    }

    @Override
    public void onClick(View api2View) {
        // Clicks do nothing unless the module reports it is editable; the stored view, not the
        // clicked one, is what gets refreshed.
        if(sessionModule.isEditable()) {
            sessionModule.controller.selectSession(session);
            sessionModule.updateTransportControls(view, true);
        }
    }
}
