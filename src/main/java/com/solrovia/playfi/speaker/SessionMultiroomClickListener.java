/*
 * Confirms the multiroom selection. With an active multiroom session it applies the playing theme
 * and returns to listening; otherwise it shows a short toast asking for at least one speaker.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.Toast;

class SessionMultiroomClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionMultiroomClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        if (sessionModule.hasActiveMultiroomSession()) {
            sessionModule.applyPlayingTheme();
            sessionModule.returnToListeningState();
        }
        else {
            Toast.makeText(sessionModule.context, "Select at least one speaker for TV Multiroom", Toast.LENGTH_SHORT).show();
        }
    }

}
