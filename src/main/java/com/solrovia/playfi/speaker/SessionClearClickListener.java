/*
 * Clears the selected devices. Then, with more than one input channel, it reapplies the playing
 * theme and reopens channel selection; with one channel or none, it unpairs and reselects.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class SessionClearClickListener implements View.OnClickListener {

    final SessionModule sessionModule;

    SessionClearClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(View v) {
        sessionModule.selectedDevices.clear();
        if (sessionModule.inputChannelList.size() > 1) {
            sessionModule.applyPlayingTheme();
            sessionModule.showInputChannelSelection();
        }
        else {
            sessionModule.unpairAndReselect();
        }
    }

}
