/*
 * Routes each outcome of the transfer dialog helper to the owning now-playing screen: a found
 * target launches the transfer activity with its data and zone, and each other outcome logs and
 * shows its own dialog.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

class TransferCallbacks implements SlingDialogHelper.TransferDialogCallbacks {

    final AbstractNowPlayingFragment owner;

    TransferCallbacks(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTransferTargetFound(final Zone targetSlingZone, final SlingData loader) {
        AppLog.debug(owner.logTag, String.format("TransferOnClickListener - onTransfer - %s - \n%s", targetSlingZone, loader));
        // Passes the loaded data first and the target zone second, the reverse of this callback's
        // argument order.
        owner.launchSlingActivity(loader, targetSlingZone);
    }

    @Override
    public void onTransferUnsupported() {
        AppLog.info(owner.logTag, "TransferOnClickListener - showNotYetSupportedDialog");
        owner.showNotYetSupportedDialog();
    }

    @Override
    public void onNoTransferTarget() {
        AppLog.info(owner.logTag, "TransferOnClickListener - showPrimaryUnsupportedDialog");
        owner.showPrimaryUnsupportedDialog();
    }

    @Override
    public void onRetryRequested() {
        // A retry request shows the transfer-failed dialog rather than retrying here.
        AppLog.info(owner.logTag, "TransferOnClickListener - showTransferFailedDialog");
        owner.showTransferFailedDialog();
    }

    @Override
    public void onLocalMediaSelected() {
        AppLog.info(owner.logTag, "TransferOnClickListener - showLocalMediaUnsupportedDialog");
        owner.showLocalMediaUnsupportedDialog();
    }
}
