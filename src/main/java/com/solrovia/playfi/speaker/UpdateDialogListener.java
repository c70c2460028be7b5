/*
 * The outcome is chosen by the boolean given at construction rather than by the pressed button,
 * and both paths reach the presenter's speaker view with the module's tag.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.update.UpdateStatus;

// Dialog click listener that shows either the module's status or its firmware update
class UpdateDialogListener implements DialogInterface.OnClickListener {

    final boolean save;
    final UpdateStatus update;
    final ZoneModule presenter;

    UpdateDialogListener(ZoneModule presenter, boolean save, UpdateStatus update) {
        this.presenter = presenter;
        this.save = save;
        this.update = update;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When true, the status is shown. Otherwise, the UpdateStatus captured at construction
        // goes to onUpdateDeviceClicked; the dialog and button index are ignored.
        if (save) {
            presenter.speakerView.showStatus(presenter.getModuleTag());
        } else {
            presenter.speakerView.onUpdateDeviceClicked(this.update, presenter.getModuleTag());
        }
    }
}
