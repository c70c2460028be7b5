package com.solrovia.playfi.speaker.group;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.List;

/**
 * Checks the device selection when Done is pressed and picks the next step from the fragment's
 * state.
 */
class DoneClickListener implements View.OnClickListener {
    final GroupSelectDeviceFragment fragment;

    DoneClickListener(GroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<DeviceGroup> groupList = fragment.controller.getGroups();

        AppLog.debug(fragment.logTag, "done button clicked with device count: " + fragment.numberOfCheckedDevices + ", groupList: " + (groupList != null ? groupList.size() : null) + ", mGroupToEdit: " + fragment.groupToEdit);
        // The limit of 20 applies only when creating a group and only when a group list was
        // returned. With 20 groups and groupToEdit null the maximum dialog is shown, while editing
        // an existing group skips this check.
        if (fragment.groupToEdit == null && groupList != null && groupList.size() >= 20) {
            fragment.showMaximumGroupsDialog();
        } else if (fragment.numberOfCheckedDevices <= 0) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
        } else if (fragment.numberOfCheckedDevices == 1) {
            fragment.showGroupWarningDialog();
        } else {
            fragment.initLoader();
        }
    }
}
