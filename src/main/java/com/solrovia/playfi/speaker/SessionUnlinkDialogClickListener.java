/*
 * Dialog confirmation that unlinks the session, passing true. When the listener was built with
 * finish set, it also removes the session module from the speaker view by its tag.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class SessionUnlinkDialogClickListener implements DialogInterface.OnClickListener {

    final SessionModule sessionModule;

    final boolean finish;

    SessionUnlinkDialogClickListener(SessionModule sessionModule, boolean finish) {
        this.sessionModule = sessionModule;
        this.finish = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sessionModule.unlinkSession(true);
        if (finish) {
            sessionModule.speakerView.removeModule(sessionModule.getModuleTag());
        }
    }

}
