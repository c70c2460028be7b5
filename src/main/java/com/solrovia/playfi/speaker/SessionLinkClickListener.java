/*
 * Moves on from the link screen. More than one input channel leads to input source selection.
 * Otherwise the user goes to source speaker selection when no session exists, or back to the
 * listening state with the playing theme.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionLinkClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionLinkClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        if (sessionModule.inputChannelList.size() > 1) {
            sessionModule.showInputSourceSelection();
        }
        else {
            // Show speaker selector
            if (sessionModule.session == null) {
                sessionModule.showSourceSpeakerSelection();
            }
            else {
                sessionModule.applyPlayingTheme();
                sessionModule.returnToListeningState();
            }
        }
    }

}
