package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final ZoneModule controller;
    final boolean flag;
    final PlayFiDevice2 sourceType;

    ChoiceDialogClickListener(ZoneModule controller, boolean flag, PlayFiDevice2 sourceType) {
        this.controller = controller;
        this.flag = flag;
        this.sourceType = sourceType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any dialog button makes the same call: the speaker is taken with
        // its update and device questions answered (both true).
        controller.selectDevice(this.sourceType, true, true);
    }
}
