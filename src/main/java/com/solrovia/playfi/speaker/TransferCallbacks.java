/*
 * Routes the outcomes of a sling transfer dialog to the zone module: a found target opens the
 * sling screen with its data, and each other outcome logs a warning and shows the matching dialog
 * on the module.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

class TransferCallbacks implements SlingDialogHelper.TransferDialogCallbacks {
    final ZoneModule host;

    TransferCallbacks(ZoneModule zoneModule) {
        this.host = zoneModule;
    }

    @Override
    public void onTransferTargetFound(Zone slingZone, SlingData loader) {
        // Logs the zone and the data on two lines via their string forms; only this outcome logs
        // at info level.
        AppLog.info(host.getModuleTag(), String.format("TransferOnClickListener - onTransfer - %s - \n%s", slingZone, loader));
        host.openSlingScreen(loader, slingZone);
    }

    @Override
    public void onTransferUnsupported() {
        AppLog.warn(host.getModuleTag(), "SlingLongClickInterface - showNotYetSupportedDialog");
        host.showSlingNotYetSupportedDialog();
    }

    @Override
    public void onNoTransferTarget() {
        AppLog.warn(host.getModuleTag(), "SlingLongClickInterface - showPrimaryUnsupportedDialog");
        host.showSlingPrimaryUnsupportedDialog();
    }

    @Override
    public void onRetryRequested() {
        // A retry request does not retry here; it shows the transfer-failed dialog.
        AppLog.warn(host.getModuleTag(), "SlingLongClickInterface - showTransferFailedDialog");
        host.showSlingTransferFailedDialog();
    }

    @Override
    public void onLocalMediaSelected() {
        // Selecting local media leads to the unsupported dialog instead of a transfer.
        AppLog.warn(host.getModuleTag(), "SlingLongClickInterface - showLocalMediaUnsupportedDialog");
        host.showSlingLocalMediaUnsupportedDialog();
    }
}
