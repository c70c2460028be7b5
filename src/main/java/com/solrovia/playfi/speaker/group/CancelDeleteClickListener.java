package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

/**
 * Cancel button of the delete-group dialog: the group is no longer marked for deletion, so a
 * restored screen doesn't ask again.
 */
class CancelDeleteClickListener implements DialogInterface.OnClickListener {

    final PlayFiGroupsFragment fragment;

    CancelDeleteClickListener(PlayFiGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.groupToDelete = null;
    }
}
