/*
 * Dialog click listener whose onClick does nothing, so a button using it gets only the dialog's
 * own default behavior.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

class GroupEditSilentClickListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;

    GroupEditSilentClickListener(ZoneModule zoneModule) {
        owner = zoneModule;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
