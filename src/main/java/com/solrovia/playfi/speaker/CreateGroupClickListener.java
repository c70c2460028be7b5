/*
 * Handles confirmation of the new-group name dialog. A trimmed name that matches an existing group
 * gets a toast. A blank name gets a prompt, and the dialog is reopened. A new unique name is
 * stored in presetModuleId with currentGroup cleared, and the group loader is started unless it is
 * already initialized.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.List;

class CreateGroupClickListener implements DialogInterface.OnClickListener {
    final ZoneModule outer;
    final EditText nameField;

    CreateGroupClickListener(ZoneModule zoneModule, EditText text) {
        outer = zoneModule;
        nameField = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming first means surrounding spaces count neither toward blankness nor toward the
        // duplicate check.
        String name = nameField.getText().toString().trim();
        AppLog.verbose(outer.getModuleTag(), "showCreateNewGroupDialog - onClick - name: " + name);

        if (org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
            boolean nameExists = false;
            List<DeviceGroup> groups = outer.controller.getGroups();
            for (DeviceGroup g : groups) {
                // The comparison is exact and case-sensitive, so "Kitchen" and "kitchen" count as
                // different names.
                if (g.getName().contentEquals(name)) {
                    nameExists = true;
                    break;
                }
            }

            if (nameExists) {
                Toast.makeText(outer.themedContext.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
            } else {
                // If a loader is already initialized, the click does nothing. Clearing
                // currentGroup means no existing group is tied to this load.
                if (!outer.groupLoaderInitialized) {
                    outer.currentGroup = null;
                    outer.presetModuleId = name;
                    AppLog.debug(outer.getModuleTag(), "showCreateNewGroupDialog - mGroupName - " + outer.presetModuleId);
                    outer.initGroupLoader();
                }
            }
        } else {
            Toast.makeText(outer.themedContext, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
            outer.showGroupNameDialog(null);
        }
    }
}
