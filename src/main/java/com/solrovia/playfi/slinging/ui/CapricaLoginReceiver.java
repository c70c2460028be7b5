/*
 * Maps login and transfer actions to calls on its SlingTransferFragment and on that fragment's
 * presenter. While the fragment is not resumed, intents are only added to its pendingIntents, so
 * nothing touches the dialogs until it resumes. A login request opens the instructions dialog, and
 * the continue action launches the login. The shown and cancelled actions close the login dialog,
 * and the transfer action clears both dialogs before showing the transfer dialog.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;

class CapricaLoginReceiver extends BroadcastReceiver {

    final SlingTransferFragment owner;

    CapricaLoginReceiver(final SlingTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents arriving while the fragment is not resumed are queued for later
        if (!this.owner.resumed) {
            this.owner.pendingIntents.add(intent);

        } else {
            String ac = intent.getAction();
            // Every action is logged before dispatch, including actions that match no case.
            AppLog.log(this.owner.tag, "action: " + ac);

            switch (ac) {
                case "com.solrovia.playfi.slinging.ui.caprica_login_activity":
                    this.owner.launchCapricaLogin();
                    break;

                // In both the shown and cancelled cases the login dialog is dismissed before the
                // presenter is called; on cancel, finishLogin runs last.
                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_shown":
                    this.owner.dismissLoginDialog();
                    owner.presenter.onLoginDialogShown();
                    break;

                case "com.solrovia.playfi.sling_caprica_service_login_shown":
                    owner.presenter.onSlingLoginShown();
                    break;

                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled":
                    this.owner.dismissLoginDialog();
                    owner.presenter.onLoginDialogCancelled();
                    owner.finishLogin();
                    break;

                // Only the completion flag is set here; no dialog is dismissed.
                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_complete":
                    owner.setLoginComplete(true);
                    break;

                // The instructions and login dialogs are dismissed first, so the transfer dialog
                // is the only one left by the time the presenter is told it was shown.
                case "com.solrovia.playfi.slinging.ui.show_transfer_dialog":
                    this.owner.dismissInstructions();
                    this.owner.dismissLoginDialog();
                    this.owner.showTransferDialog();
                    owner.presenter.onTransferDialogShown();
                    break;

                case "com.solrovia.playfi.slinging.ui.show_instructions_dialog":
                    // Missing extras come back as null and are passed on unchanged to
                    // setLoginRequest.
                    PlaybackSource source = (PlaybackSource) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                    String username = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                    String comboDeviceId = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");

                    // With no presenter, the extras are dropped and no dialog opens.
                    if (this.owner.presenter != null) {
                        // The request is stored before the instructions dialog is shown, so it is
                        // already recorded when the dialog appears.
                        this.owner.presenter.setLoginRequest(username, zone, source, comboDeviceId);
                        this.owner.dismissLoginDialog();
                        this.owner.showInstructionsDialog();
                    }
                    break;

                // Closing the instructions sets the same completion flag that the complete action
                // sets.
                case "com.solrovia.playfi.slinging.ui.close_instructions_dialog":
                    this.owner.dismissInstructions();
                    owner.setLoginComplete(true);
                    break;
            }
        }
    }
}
