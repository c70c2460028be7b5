/*
 * Confirms closing a zone. When playback allows it, an active zone is reloaded and stopped, and
 * then speaker control is launched. Otherwise a wait toast is shown and the close dialog is
 * reopened.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dish.playfi.R;

class ZoneModuleDialogConfirmClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleDialogConfirmClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // && binds before ||, so this reads (not playing and not stopped) or canSkipTracks.
        if (!owner.isPlaying() && !owner.isPlaybackStopped() || owner.canSkipTracks()) {
            if (owner.controller.isZoneActive(owner.zone)) {
                owner.reloadZone();
                owner.stopZone();
            }

            owner.launchSpeakerControl();
        }
        else {
            Toast.makeText(owner.context.getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();

            owner.showCloseZoneDialog();
        }
    }

}
