package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateStatus;

/**
 * <p>
 * Listens for clicks of the dialog button of the {@link SessionModule} that starts an update.
 */
class SessionUpdateDialogClickListener implements DialogInterface.OnClickListener {
    final SessionModule sessionModule;

    SessionUpdateDialogClickListener(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Always asks for UpdateStatus.UPDATE with no in-progress check, unlike
        // SessionUpdateClickListener.
        sessionModule.speakerView.onUpdateDeviceClicked(UpdateStatus.UPDATE, sessionModule.getModuleTag());
    }
}
