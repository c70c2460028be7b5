/*
 * Dialog button handler that sends a local broadcast with the rename-activity action through the
 * owner's context. Only receivers registered with LocalBroadcastManager for that action receive
 * it.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ZoneModuleRenameDialogClickListener implements DialogInterface.OnClickListener {

    final ZoneModule owner;

    ZoneModuleRenameDialogClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.solrovia.playfi.speaker.rename_activity");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(newIntent);
    }

}
