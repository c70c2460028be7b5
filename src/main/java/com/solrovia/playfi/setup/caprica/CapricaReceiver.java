/*
 * Routes local broadcasts to the setup activity's screen methods, with one action string per
 * screen. While the activity is not resumed, each intent goes into its pendingIntents list instead
 * of being handled. The activity re-sends that list from onResume, once the resumed flag lets the
 * intents through. The action strings here must match the ones the activity adds to its
 * IntentFilter in onCreate, and an action present in only one of the two places is never handled.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class CapricaReceiver extends BroadcastReceiver {
    /**
     * Set once; the receiver reads this activity's resumed flag and queue and calls its
     * package-private show methods directly.
     */
    final CapricaSetupActivity activity;

    CapricaReceiver(CapricaSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!activity.resumed) {
            // The intent is queued as it is, before any null or action check, so no fragment
            // transaction runs while the activity is paused.
            activity.pendingIntents.add(intent);
        } else {
            if(intent != null && intent.getAction() != null) {

                String action = intent.getAction();

                switch(action) {
                    case "com.solrovia.playfi.setup.caprica.view.other_network_password_fragment":
                        activity.showOtherNetworkPassword();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.select_network_password_fragment":
                        activity.showSelectedNetworkPassword();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.other_network_name_fragment":
                        activity.showOtherNetworkName(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.other_network_security_fragment":
                        activity.showOtherNetworkSecurity(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment":
                        activity.showOtherNetworkConfirm();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment":
                        activity.showConfirmSettings();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment":
                        activity.showUnableToConnect();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment":
                        activity.showDevicesNotFound();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.searching_fragment":
                        activity.showSearching();
                        break;
                    case "com.solrovia.playfi.setup.caprica.view.connecting_fragment":
                        activity.showConnecting();
                        break;
                    case "com.solrovia.playfi.setup.caprica.rename_fragment": {
                        PlayFiDevice2 device = null;

                        if(intent.getExtras() != null) {
                            // The device travels as a Serializable extra under "DeviceToSetup";
                            // without extras or that key it stays null, and startRenameForDevice
                            // then shows a toast instead of the rename screen.
                            device = (PlayFiDevice2) intent.getExtras().getSerializable("DeviceToSetup");
                        }

                        activity.startRenameForDevice(device);

                        break;
                    }
                    case "com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment": {
                        PlayFiDevice2 device = null;

                        if(intent.getExtras() != null) {
                            // Same key as the rename case, but here a null device is passed on to
                            // the custom name screen without a check.
                            device = (PlayFiDevice2) intent.getExtras().getSerializable("DeviceToSetup");
                        }

                        activity.showSetupCustomName(device);

                        break;
                    }
                    case "unregister.network.update.callback": {
                        // Stops pairing events from reaching the activity until its next onResume
                        // registers it again, then shows the connecting screen.
                        PlayFiController.getInstance().removePairingEventListener(activity);
                        activity.showConnecting();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
