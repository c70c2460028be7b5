/*
 * Advances input selection. With no channel chosen it shows a warning dialog and stops. Otherwise,
 * channel selection moves on to source speaker selection, and source selection switches to the
 * chosen channel.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionInputClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionInputClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        if (sessionModule.selectedInputChannel == null) {
            sessionModule.showInputChannelNotSelectedDialog();
            return;
        }

        // Other states ignore the click even when a channel is selected.
        switch (sessionModule.sessionState) {
            case INPUT_CHANNEL_SELECTION_STATE:
                sessionModule.showSourceSpeakerSelection();
                break;
            case INPUT_SOURCE_SELECTION_STATE:
                sessionModule.switchInputSource(sessionModule.selectedInputChannel);
                break;
        }
    }

}
