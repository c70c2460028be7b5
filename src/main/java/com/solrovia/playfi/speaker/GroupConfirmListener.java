package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

// Dialog click listener that either saves or restores the user group
class GroupConfirmListener implements DialogInterface.OnClickListener {

    final boolean save;
    final PlayFiDevice2 group;
    final ZoneModule presenter;

    GroupConfirmListener(ZoneModule presenter, boolean save, PlayFiDevice2 group) {
        this.presenter = presenter;
        this.save = save;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored. "Connect" switches to the speaker with its update
        // question answered (true) and its other checks still to run (false).
        presenter.selectDevice(group, true, false);
    }
}
