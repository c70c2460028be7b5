/*
 * Dialog button handler whose click does nothing, so the press has no effect beyond the dialog's
 * own button behavior.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.DialogInterface;

class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final HardwarePresetSelectFragment fragment;

    DialogNoOpClickListener(HardwarePresetSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NO-OP
    }
}
