/*
 * Handles the back action in the session module according to its current sessionState. Only the
 * channel-selection and source-selection states react; all other states ignore the click.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionBackClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionBackClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        switch (sessionModule.sessionState) {
            case INPUT_CHANNEL_SELECTION_STATE:
                sessionModule.unpairAndReselect();
                break;
            case INPUT_SOURCE_SELECTION_STATE:
                // The chosen channel is cleared first. Then, with no session, the user goes back
                // to source speaker selection; otherwise the playing theme is reapplied and the
                // listening state restored.
                sessionModule.selectedInputChannel = null;
                if (sessionModule.session == null) {
                    sessionModule.showSourceSpeakerSelection();
                }
                else {
                    sessionModule.applyPlayingTheme();
                    sessionModule.returnToListeningState();
                }
                break;
            default:
                // do nothing
                break;
        }
    }

}
