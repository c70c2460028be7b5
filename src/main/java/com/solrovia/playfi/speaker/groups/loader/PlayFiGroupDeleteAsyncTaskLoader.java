/*
 * Runs the group deletion off the main thread. Zone clean-up runs before removeGroup and only when
 * isValidName accepts the name, while removeGroup is called in every case.
 */
package com.solrovia.playfi.speaker.groups.loader;

import android.content.Context;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.widget.ResultLoader;

/**
 * Deletes the group: clears the zone's connecting group when it is this group, and deletes the
 * group from its speakers. The result is false when the controller knows no group of the name.
 */
public class PlayFiGroupDeleteAsyncTaskLoader extends ResultLoader<Boolean> {
    private final DeviceGroup group;

    public PlayFiGroupDeleteAsyncTaskLoader(Context context, DeviceGroup group){
        super(context);
        this.group = group;
    }

    @Override
    public String getLogTag() {
        return "PlayFiGroupDeleteAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        String groupName = group.getName();
        PlayFiController controller =  PlayFiController.getInstance();
        if (controller.isValidName(groupName)){
            ZoneModuleStore store = ZoneModuleStore.getInstance();
            ApplicationSingleton appInstance = ApplicationSingleton.getInstance();
            // Looks at zones 0 to 3 and clears only the first one whose connecting group has this
            // name. A failed lookup is logged and that zone skipped, and a failed clear is logged
            // before the loop ends.
            for (int i=0; i < 4; i++) {
                String zoneId = ZoneModuleStore.describeZone(appInstance.getZoneAt(i));
                DeviceGroup groupBeingConnected = null;

                try {
                    groupBeingConnected = store.getController(zoneId);
                } catch (IllegalStateException e) {
                    AppLog.error(getLogTag(), "Group Delete - Caught IllegalStateException on getGroupBeingConnected for " + zoneId);
                }

                if (groupBeingConnected != null && groupBeingConnected.getName().contentEquals(groupName)) {
                    try {
                        store.setController(null, zoneId);
                    } catch (IllegalStateException e) {
                        AppLog.error(getLogTag(), "Group Delete - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                    }
                    break;
                }
            }
        }

        // Reached whether or not the name was valid, so the returned Boolean comes straight from
        // the controller.
        return controller.removeGroup(groupName);
    }
}
