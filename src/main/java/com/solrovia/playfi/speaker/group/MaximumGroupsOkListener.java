package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * The maximum-groups dialog was closed: no group can be added, so the speaker selection is left.
 */
class MaximumGroupsOkListener implements DialogInterface.OnDismissListener {

    final GroupSelectDeviceFragment fragment;

    MaximumGroupsOkListener(GroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FragmentActivity activity = fragment.getActivity();
        if (fragment.isAdded() && activity != null) {
            activity.onBackPressed();
        }
    }
}
