/*
 * Runs in the background after a rename and moves the zone that was connecting the group under its
 * old name over to the group under its new name. It scans zones 0 to 3 and handles only the first
 * one whose connecting group is named oldName. If the group already carries newName it is stored
 * again; otherwise the controller's group list is searched for one named newName. It returns true
 * in every case, so the result does not show whether a zone was updated.
 */
package com.solrovia.playfi.speaker.groups.loader;

import android.content.Context;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.widget.ResultLoader;

public class PlayFiGroupRenameAsyncTaskLoader extends ResultLoader<Boolean> {

    private final DeviceGroup group;
    private final String newName;

    public PlayFiGroupRenameAsyncTaskLoader(Context context, DeviceGroup group, String newName){
        super(context);
        this.group = group;
        this.newName = newName;
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupRenameAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        // Zones are matched against this name below.
        String oldName = group.getName();
        PlayFiController controller =  PlayFiController.getInstance();
        controller.isNameMatch(group.getName(),newName);

        ApplicationSingleton appInstance = ApplicationSingleton.getInstance();
        ZoneModuleStore store = ZoneModuleStore.getInstance();
        AppLog.debug(getLogTag(), "Group Rename - oldName: " + oldName + ", new name: " + newName);
        // The outer break ends the loop after the first matching zone, whether or not its update
        // succeeded.
        for (int i=0; i < 4; i++) {
            String zoneId = ZoneModuleStore.describeZone(appInstance.getZoneAt(i));
            DeviceGroup groupBeingConnected = null;

            try {
                groupBeingConnected = store.getController(zoneId);
            } catch (IllegalStateException e) {
                AppLog.error(getLogTag(), "Group Rename - Caught IllegalStateException on getGroupBeingConnected for " + zoneId);
            }

            if (groupBeingConnected != null && groupBeingConnected.getName().contentEquals(oldName)) {
                // Because oldName was read from this same group, this branch is taken when newName
                // equals the old name, and the same group object is stored again.
                if(group.getName().contentEquals(newName)) {
                    AppLog.info(getLogTag(), "Group Rename (1) - found group with new name: " + newName);
                    try {
                        store.setController(group, zoneId);
                    } catch (IllegalStateException e) {
                        AppLog.error(getLogTag(), "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                    }
                } else {
                    // Otherwise the first group from getGroups() with the new name is stored; if
                    // setController throws, the search goes on to later groups with that name, and
                    // if none matches, the zone keeps its entry.
                    for (DeviceGroup groupToUpdate : controller.getGroups()) {
                        if (groupToUpdate != null && groupToUpdate.getName().contentEquals(newName)) {
                            AppLog.info(getLogTag(), "Group Rename (2) - found group with new name: " + newName);
                            try {
                                store.setController(groupToUpdate, zoneId);
                                break;
                            } catch (IllegalStateException e) {
                                AppLog.error(getLogTag(), "Group Rename - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                            }
                        }
                    }
                }
                break;
            }
        }
        // true is returned regardless of lookups, matches or store errors.
        return true;
    }
}
