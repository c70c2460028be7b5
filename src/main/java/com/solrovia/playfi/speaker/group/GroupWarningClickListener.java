/*
 * Dialog click handler that, whichever button is pressed, asks the PlayFiGroupsFragment to delete
 * the group held in its groupToDelete field, read at click time.
 */
package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

class GroupWarningClickListener implements DialogInterface.OnClickListener {

    final PlayFiGroupsFragment fragment;

    GroupWarningClickListener(final PlayFiGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get the group to be deleted from fragment
        fragment.startGroupDelete(fragment.groupToDelete);
    }

}
