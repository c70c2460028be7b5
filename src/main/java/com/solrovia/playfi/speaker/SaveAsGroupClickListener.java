/*
 * Handles a pick in the save-as-group list, where entry 0 is Create Group and entries from 1
 * onward map to the given groups. Create Group opens the name dialog, unless groupCount is 20, in
 * which case a maximum-groups toast is shown instead. Picking a group sets currentGroup and opens
 * the save dialog for it.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.List;

class SaveAsGroupClickListener implements DialogInterface.OnClickListener {
    final ZoneModule outer;
    final int groupCount;
    final List groups;

    SaveAsGroupClickListener(ZoneModule zoneModule, int count, List list) {
        outer = zoneModule;
        groupCount = count;
        groups = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLog.verbose(outer.getModuleTag(), "showSaveAsGroupDialog - itemClick - numberOfGroups: " + groupCount + ", which: " + which);
        // Example: which 3 gives groupIndex 2, the third group in the list.
        int groupIndex = which - 1;  // Subtract 1 from this because we added the Create Group option before the groups in the list.

        if (which == 0) {
            AppLog.debug(outer.getModuleTag(), "showSaveAsGroupDialog - Create Group");

            // Uses the count passed in at construction, not groups.size().
            if (groupCount == 20) {
                Toast.makeText(outer.context.getApplicationContext(), R.string.Groups_Maximum_Verbose, Toast.LENGTH_SHORT).show();
            } else {
                outer.showGroupNameDialog(null);
            }
        } else if (groupIndex >= 0 && groupIndex < groups.size())  {
            outer.currentGroup = (DeviceGroup) groups.get(groupIndex);
            if (outer.currentGroup != null) {
                AppLog.debug(outer.getModuleTag(), "showSaveAsGroupDialog - groupToEdit - " + outer.presetModuleId);
                outer.showSaveGroupDialog(outer.currentGroup);
            }
        }
    }
}
