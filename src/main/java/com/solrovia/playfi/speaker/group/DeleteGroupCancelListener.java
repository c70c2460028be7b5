package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

/**
 * The delete-group dialog was cancelled: the group is no longer marked for deletion.
 */
class DeleteGroupCancelListener implements DialogInterface.OnCancelListener {

    final PlayFiGroupsFragment fragment;

    DeleteGroupCancelListener(PlayFiGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.groupToDelete = null;
    }
}
