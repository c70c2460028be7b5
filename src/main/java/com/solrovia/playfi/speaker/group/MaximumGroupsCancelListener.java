package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

/**
 * The maximum-groups dialog of the group list was cancelled: the list stays as it is.
 */
class MaximumGroupsCancelListener implements DialogInterface.OnCancelListener {

    final PlayFiGroupsFragment fragment;

    MaximumGroupsCancelListener(PlayFiGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
