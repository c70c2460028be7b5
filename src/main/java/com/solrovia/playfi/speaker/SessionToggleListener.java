/*
 * Handles a click on a session module's toggle and picks the action by the session type fixed at
 * construction. A remote volume session sends a stop command to the primary device, a
 * redistribution session switches the module into redistribution mode, and an external source
 * session is hidden. Any other type does nothing.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.sdk.controller.PlaySessionType;

class SessionToggleListener implements View.OnClickListener {

    final SessionModule module;
    final PlaySessionType sessionType;

    SessionToggleListener(SessionModule sessionModule, PlaySessionType playSessionType) {
        this.module = sessionModule;
        this.sessionType = playSessionType;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        if (this.sessionType == PlaySessionType.PLAYFI_REMOTE_VOLUME_SESSION) {
            // The stop is confirmed in a dialog first (SessionCommandConfirmListener sends it).
            this.module.sendSolroviaCommand(this.module.primaryDevice, SessionModule.SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND);
            return;
        } else if (this.sessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION) {
            this.module.setRedistributionMode(true);
            return;
        } else if (this.sessionType == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION) {
            // Clears the same preference that ModuleMenuListener sets, so that menu item can show
            // the external source module again.
            this.module.app.putBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false);
            this.module.controller.setExternalSourceSessionShown(false);
            // Diagnostics.restoreModule runs only when a local session exists; without one, only
            // the preference and the shown flag change.
            if (this.module.controller.getLocalSession() != null) {
                Diagnostics.restoreModule(this.module.controller.getLocalSession());
                return;
            }
            return;
        } else {
            return;
        }
    }
}
