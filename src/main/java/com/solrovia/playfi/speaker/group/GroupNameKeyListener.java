/*
 * Handles Enter in the group-name field. It trims the text and checks that the controller is
 * initialized, that the name passes org.apache.commons.lang3.StringUtils.c and that no existing group has exactly that
 * name. It then either starts a rename on the fragment or broadcasts a request for the
 * device-selection screen, carrying the name.
 */
package com.solrovia.playfi.speaker.group;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.io.Serializable;
import java.util.List;

class GroupNameKeyListener implements View.OnKeyListener {
    final GroupNameFragment fragment;

    GroupNameKeyListener(GroupNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Any other key, and the key-up half of Enter, returns false so the view handles it
        // normally.
        if ((event.getAction() != KeyEvent.ACTION_DOWN) || (keyCode != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }

        String name = fragment.nameEditText.getText().toString().trim();
        AppLog.log("PlayFiGroupNameFragment", "onKey - name: " + name);

        Activity activity = fragment.getActivity();

        if (!fragment.manager.isInitialized()) {
            Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        } else if (!org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
            Toast.makeText(activity, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        } else {
            boolean found = false;

            List<DeviceGroup> groupList = fragment.manager.getGroups();
            for (DeviceGroup group : groupList) {
                // contentEquals is an exact, case-sensitive comparison: an existing "Kitchen"
                // blocks "Kitchen" but not "kitchen".
                if (group.getName().contentEquals(name)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                Toast.makeText(activity.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
            } else {
                if (fragment.renaming) {
                    fragment.renameGroup(fragment.groupToRename, name);
                } else {
                    /*
                     * Show the "Select Devices" screen now.
                     */
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
                    intent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg", name);
                    // The edit argument is explicitly null, so the next screen receives a name but
                    // no existing group.
                    intent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", (Serializable) null);
                    fragment.localBroadcastManager.sendBroadcast(intent);
                }
            }
        }
        // The Enter key-down is consumed whether the name was accepted or rejected with a toast.
        return true;
    }
}
