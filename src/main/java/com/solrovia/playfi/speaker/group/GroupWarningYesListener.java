/*
 * Starts the fragment's group loader, the same call DoneClickListener makes when two or more
 * devices are checked.
 */
package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;

class GroupWarningYesListener implements DialogInterface.OnClickListener {
    final GroupSelectDeviceFragment fragment;

    GroupWarningYesListener(GroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        fragment.initLoader();
    }
}
