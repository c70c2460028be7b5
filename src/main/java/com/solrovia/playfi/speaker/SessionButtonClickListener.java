/*
 * Handles the session module's main button by choosing an action from sessionState and from
 * whether a session exists. In-progress and link-selection states cancel, the waiting state
 * unpairs or stops redistribution, and the remaining states either close the module or ask for
 * reselection. In those remaining states the module is also removed as a controller listener.
 * States that are not listed ignore the click.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.sdk.controller.StateListener;

class SessionButtonClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionButtonClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        // A session counts as paired whenever session is non-null. Each cancel or unpair branch
        // below chooses between unpairSession and sending a command.
        boolean paired = sessionModule.session != null;
        switch (sessionModule.sessionState) {
            // Cancel Actions
            case PAIRING_IN_PROGRESS_STATE:
            case INPUT_CHANNEL_SELECTION_STATE:
            case LINKED_SPEAKER_SELECTION_STATE:
            case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                if (paired) {
                    sessionModule.unpairSession(false);
                }
                else {
                    // With no session, an unpair command is sent with a null device instead of
                    // calling unpairSession.
                    sessionModule.sendSessionCommand(null, false, SessionModule.SolroviaCommand.SOLROVIA_UNPAIR_COMMAND);
                }
                break;
            // Unpair Actions
            case WAITING_STATE:
                if (paired) {
                    sessionModule.unpairSession(false);
                }
                else {
                    // Without a session, stopping redistribution is addressed to the primary
                    // device.
                    sessionModule.sendSessionCommand(sessionModule.primaryDevice, false, SessionModule.SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION);
                }
                break;
            case INPUT_SOURCE_SET_PROGRESS_STATE:
            case PRIMARY_SPEAKER_SELECTION_STATE:
            case INPUT_SOURCE_SELECTION_STATE:
            case SOURCE_SPEAKER_SELECTION_STATE:
            case INPUT_SOURCE_FETCH_PROGRESS_STATE:
            case DESTINATION_SPEAKER_SELECTION_STATE:
            case LISTENING_STATE:
                // If there is no active session and no pending devices, finish
                if (sessionModule.session == null && sessionModule.activeNames.size() <= 0 && sessionModule.disconnectingNames.size() <= 0 && sessionModule.connectingNames.size() <= 0) {
                    sessionModule.speakerView.removeModule(sessionModule.getModuleTag());
                }
                else {
                    sessionModule.notifySessionReselect(true);
                }

                // This runs in both branches, so after this click the module no longer receives
                // state callbacks as a StateListener.
                sessionModule.controller.removeListener((StateListener) sessionModule);
                break;
        }
    }

}
