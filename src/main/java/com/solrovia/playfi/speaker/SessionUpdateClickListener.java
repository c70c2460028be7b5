package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateStatus;

/**
 * <p>
 * Handles the update dialog button of the {@link SessionModule}: shows the running update if there is one,
 * otherwise passes the update type on to the speaker view.
 */
class SessionUpdateClickListener implements DialogInterface.OnClickListener {
    final SessionModule sessionModule;
    final UpdateStatus updateType;

    SessionUpdateClickListener(SessionModule sessionModule, UpdateStatus updateStatus) {
        this.sessionModule = sessionModule;
        this.updateType = updateStatus;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // While an update is running, the stored update type is ignored and only its progress is
        // shown, so no second handleUpdate call is made during an update.
        if (sessionModule.updateManager.isUpdateInProgress()) {
            sessionModule.speakerView.showUpdateProgress(sessionModule.getModuleTag());
        } else {
            sessionModule.speakerView.onUpdateDeviceClicked(updateType, sessionModule.getModuleTag());
        }
    }
}
