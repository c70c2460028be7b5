/*
 * On confirming the overwrite dialog, copies the current group's name into presetModuleId and
 * starts the group loader. Nothing happens if no group is selected or a loader is already
 * initialized.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;

class OverwriteGroupClickListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;

    OverwriteGroupClickListener(ZoneModule zoneModule) {
        owner = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.currentGroup != null) {
            if (!owner.groupLoaderInitialized) {
                owner.presetModuleId = owner.currentGroup.getName();
                AppLog.debug(owner.getModuleTag(), "showOverwriteGroupDialog - groupToEdit - " + owner.presetModuleId);
                owner.initGroupLoader();
            }
        }
    }
}
