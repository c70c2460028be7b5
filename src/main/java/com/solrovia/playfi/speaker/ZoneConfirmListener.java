package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

// Dialog click listener that either saves or splits the zone group
class ZoneConfirmListener implements DialogInterface.OnClickListener {

    final boolean flag;
    final DeviceGroup controller;
    final ZoneModule presenter;

    ZoneConfirmListener(ZoneModule presenter, boolean flag, DeviceGroup controller) {
        this.presenter = presenter;
        this.flag = flag;
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored. "Connect" switches to the group with its update question
        // answered (true) and its other checks still to run (false).
        presenter.selectGroup(controller, true, false);
    }
}
