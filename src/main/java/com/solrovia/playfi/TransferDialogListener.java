package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

/**
 * Outcomes of the dialog that moves a zone's playback to this phone: a found target starts the
 * transfer screen, every other outcome shows its dialog.
 */
class TransferDialogListener implements SlingDialogHelper.TransferDialogCallbacks {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    TransferDialogListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public void onLocalMediaSelected() {
        activity.showLocalMediaUnsupportedDialog();
    }

    @Override
    public void onTransferTargetFound(Zone zone, SlingData transfer) {
        activity.launchSlingActivity(transfer, zone);
    }

    @Override
    public void onTransferUnsupported() {
        activity.showNotYetSupportedDialog();
    }

    @Override
    public void onNoTransferTarget() {
        activity.showPrimaryUnsupportedDialog();
    }

    @Override
    public void onRetryRequested() {
        activity.showTransferFailedDialog();
    }
}
