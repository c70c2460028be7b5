/*
 * Handles the Enter key in the group-name field of the rename fragment. It trims the typed name
 * and rejects it with a toast when org.apache.commons.lang3.StringUtils.c refuses it or when an existing Spotify group
 * already has exactly that name. Otherwise it either calls startRename on the fragment or hands an
 * intent carrying the name to the fragment's broadcastManager to continue creating a group. The
 * choice depends on the fragment's renaming flag and groupToRename, which the fragment sets in
 * onAttach.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ServiceGroup;

import java.io.Serializable;

/**
 * OnKeyListener implementation for the RenameGroupFragment.
 */
class GroupNameKeyListener implements View.OnKeyListener {

    final RenameGroupFragment fragment;

    GroupNameKeyListener(RenameGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled; the matching key-up and every other key return
        // false, so the view processes them normally.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            final String name = this.fragment.nameEditText.getText().toString().trim();
            AppLog.log(RenameGroupFragment.logTag, RenameGroupFragment.logPrefix + "onKey - name: " + name);

            if (org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
                // Don't allow duplicate names
                Iterable<ServiceGroup> groups = this.fragment.controller.getServiceGroups(ServiceGroup.ServiceGroupType.SPOTIFY);
                boolean match = false;
                for (ServiceGroup group : groups) {
                    // contentEquals compares exactly, so names that differ only in letter case
                    // count as distinct; the typed name was trimmed first, so surrounding spaces
                    // never make a duplicate look new.
                    if (group.getName().contentEquals(name)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    Toast.makeText(this.fragment.activity.getApplicationContext(), R.string.Name_Already_Exists, Toast.LENGTH_SHORT).show();
                    return true;
                }

                if (this.fragment.renaming) {
                    // Renaming an existing group, start it
                    this.fragment.startRename(this.fragment.groupToRename, name);
                } else {
                    // Continue with the group creation flow
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.spotify.spotify_group_select_device_fragment");
                    intent.putExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg", name);
                    intent.putExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg", (Serializable) null);
                    this.fragment.broadcastManager.sendBroadcast(intent);
                }
                // Every handled Enter press returns true and consumes the event, whether the name
                // was accepted or rejected.
                return true;
            } else {
                Toast.makeText(this.fragment.activity, R.string.Enter_Name, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }
}
