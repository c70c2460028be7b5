/*
 * Creates or updates a speaker group in the background and reports the outcome as an integer code.
 * The case is chosen from group and speakers. An existing group with no speakers is cleared from
 * the first zone whose connecting group has the same name, and an existing group with speakers has
 * its device set replaced when it differs. With no group, a non-empty speaker list creates a group
 * named groupName, and an empty one does nothing. The result stays 0 except for 1 (no group and no
 * speakers), 2 (creation did not succeed), 3 (isValidName rejects the name) and 4 (controller not
 * connected).
 */
package com.solrovia.playfi.speaker.groups.loader;

import android.content.Context;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class PlayFiGroupAsyncTaskLoader extends ResultLoader<Integer>{
	private final PlayFiController controller;
	private final String groupName;
	private final DeviceGroup group;
    private final ArrayList<PlayFiDevice2> speakers;

	public PlayFiGroupAsyncTaskLoader(Context context, String groupName, ArrayList<PlayFiDevice2> speakers, DeviceGroup group){
        super(context);
		controller = PlayFiController.getInstance();
		this.groupName = groupName;
        this.speakers = speakers;
		this.group = group;
	}
	
    @Override
    public String getLogTag() {
        return "PlayFiGroupAsyncTaskLoader";
    }

	// We need to either create a new group or change the speakers in an existing group depending if group was passed in or not
	@Override
	public Integer loadInBackground() {
		AppLog.verbose("PlayFiGroupAsyncTaskLoader","loadInBackground called");
        int result = 0; //default to success

        if(group !=null && speakers.size() == 0){ //If we received a group but have no speakers, clear it from the zone it is being connected to
            // Only the zone link is cleared on this path; the group itself is not removed here.
            if ( PlayFiController.getInstance().isValidName(group.getName())){
                ZoneModuleStore store = ZoneModuleStore.getInstance();
                ApplicationSingleton appInstance = ApplicationSingleton.getInstance();
                // Checks zones 0 to 3 from getZoneAt and stops after the first match, so at most
                // one zone is cleared; a zone whose lookup throws is logged and skipped.
                for (int i=0; i < 4; i++) {
                    String zoneId = ZoneModuleStore.describeZone(appInstance.getZoneAt(i));
                    DeviceGroup groupBeingConnected = null;

                    try {
                        groupBeingConnected = store.getController(zoneId);
                    } catch (IllegalStateException e) {
                        AppLog.error(getLogTag(), "Group Delete - Caught IllegalStateException on getGroupBeingConnected for " + zoneId);
                    }

                    if (groupBeingConnected != null && groupBeingConnected.getName().contentEquals(group.getName())) {
                        try {
                            store.setController(null, zoneId);
                        } catch (IllegalStateException e) {
                            AppLog.error(getLogTag(), "Group Delete - Caught IllegalStateException on setGroupBeingConnected for " + zoneId);
                        }
                        break;
                    }
                }
            } else {
                result = 3;
            }
        } else if (group != null) {
            //Changed speaker set to play
            LinkedHashSet<PlayFiDevice2> speakersToRemove = new LinkedHashSet<>();
            // Two set differences decide whether anything changed: if the group holds A and B and
            // speakers are B and C, A is to remove and C to add, so setGroupDevices is called with
            // B and C. The sets keep insertion order and drop duplicates.
            speakersToRemove.addAll(group.getDevices());
			speakersToRemove.removeAll(speakers);
			
			
			LinkedHashSet<PlayFiDevice2> speakersToAdd = new LinkedHashSet<>();
			speakersToAdd.addAll(speakers);
			speakersToAdd.removeAll(group.getDevices());
			
			// When both differences are empty the controller is not called and the result stays 0.
			if(speakersToRemove.size()== 0 && speakersToAdd.size()==0){
				//Nothing to do
			} else {
				try {
					controller.setGroupDevices(group, speakers);
				} catch (PlayFiDevice2.DeviceException e) {
                    // ignored
				}
			}
				
		} else if(speakers.size()>0) { //making a new group
			// Creation is attempted only while connected; a DeviceException leaves success false,
			// which gives 2.
			if(controller.isConnected()) {
				boolean success = false;
                try {
                    success = controller.setGroupMembers(groupName, speakers);
                } catch (PlayFiDevice2.DeviceException e) {
                    // treated as a failure below
                }
				if (!success) {
					result = 2;
				}
			} else {
                result = 4;
            }
		} else {
			result = 1;
		}
		return result;
	}

}
