/*
 * Debounced click handler for the module's group builder button; it acts on flags fixed at
 * construction. When remote linking is allowed, it calls doLinkUnlink if oldGen is set, shows a
 * toast if isOldGenDevice holds for the primary device, or else switches the module to edit mode.
 * When remote linking is not allowed, it links or unlinks using the linking and oldGen flags.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.Toast;

import butterknife.internal.DebouncingOnClickListener;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

class SessionSpotifyGroupClickListener extends DebouncingOnClickListener {

    final SessionModule sessionModule;

    final boolean linking;

    final boolean oldGen;

    final boolean remoteLinkingAllowed;

    SessionSpotifyGroupClickListener(SessionModule sessionModule,
                                     boolean remoteLinkingAllowed,
                                     boolean oldGen,
                                     boolean linking) {
        this.sessionModule = sessionModule;
        this.remoteLinkingAllowed = remoteLinkingAllowed;
        this.oldGen = oldGen;
        this.linking = linking;
    }

    @Override
    public void doClick(View v) {
        // The message is logged before the flags are checked, so every debounced click is
        // recorded.
        AppLog.log(SessionModule.class.getSimpleName(), sessionModule.sessionId + ": group builder (spotify) do click - bRemoteLinkingAllowed: " + remoteLinkingAllowed);
        if (remoteLinkingAllowed) {
            if (oldGen) {
                // This path always passes false and true, whatever the linking flag holds.
                sessionModule.doLinkUnlink(false, true);
            }
            else if (sessionModule.isOldGenDevice(sessionModule.primaryDevice)) {
                // bring up toast showing that it is not supported
                Toast.makeText(sessionModule.context.getApplicationContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
            }
            else {
                // do remote edit
                sessionModule.onViewModeChanged(SessionModule.ControlMode.EDIT_STATE);
            }
        }
        else {
            sessionModule.doLinkUnlink(linking, oldGen);
        }
    }

}
