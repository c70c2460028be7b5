package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

/**
 * The one-speaker group warning was cancelled: as with "No", the group is not saved and the
 * speaker selection stays open.
 */
class GroupWarningCancelListener implements DialogInterface.OnCancelListener {

    final GroupSelectDeviceFragment fragment;

    GroupWarningCancelListener(GroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
