/*
 * Decides what happens when the continue button of SetupMultipleDevicesDetectedActivity is
 * clicked. It looks up the current Wi-Fi through findCurrentNetwork. It then either asks the user to
 * switch networks, asks them to connect to Wi-Fi, or stores the selected access point and band
 * type and starts the password or band step. The choice rests on the current network's band and on
 * the band type worked out from the devices still to be set up.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.WifiBand;

import java.util.List;

class MultipleDevicesContinueListener implements View.OnClickListener {
    final SetupMultipleDevicesDetectedActivity activity;
    MultipleDevicesContinueListener(final SetupMultipleDevicesDetectedActivity owner) {
        activity = owner;
    }

    public void onClick(final View view) {
        boolean isConnected;
        final List<PasswordStatus> availableAccessPoints = activity.deviceRegistry.getAccessPoints();
        final PasswordStatus currentWiFi = activity.playFi.findCurrentNetwork(availableAccessPoints);

        // A null result means no current network could be built, and it is treated as not
        // connected.
        if(currentWiFi == null) {
            isConnected = false;
        }
        else {
            isConnected = currentWiFi.isConnected();
        }

        // The wrong-network check comes first, so it wins even when isConnected is true.
        if(activity.deviceRegistry.isConnectedToWrongNetwork()) {
            final androidx.appcompat.app.AlertDialog.Builder confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(activity.context);

            final CharSequence iText = activity.getApplicationContext().getText(R.string.Connect_To_Proper_Wifi);
            confirmDialog.setMessage(iText);
            confirmDialog.setCancelable(false);

            // OK opens settings through WifiSettingsDialogListener2; cancel goes to
            // ProperWifiCancelDialogListener.
            confirmDialog.setPositiveButton(android.R.string.ok, new WifiSettingsDialogListener2(this));
            confirmDialog.setNegativeButton(android.R.string.cancel, new ProperWifiCancelDialogListener(this));

            confirmDialog.show();
        }
        else {
            if(isConnected) {
                final List<SetupDevice> iSetupDevices = activity.deviceRegistry.getListOfDevicesThatNeedToBeSetup();
                final ApplicationSingleton.BandType bandCombo = activity.playFi.determineBandType(iSetupDevices);
                // Stored before the switch, so it is kept even when the band type is UNKNOWN.
                activity.playFi.setSelectedNetwork(currentWiFi);

                // SINGLE_BAND or MIXED_BAND on 2.4 GHz starts the password step, and on 5 GHz
                // starts the band step for 2.4 GHz. DUAL_BAND on 5 GHz starts the password step,
                // and on 2.4 GHz does too unless mixedBands is set, in which case it starts the
                // band step for 5 GHz. Any other band starts nothing, but the band type is still
                // stored.
                switch (bandCombo) {
                    case SINGLE_BAND:
                        activity.playFi.setBandType(bandCombo);
                        if((currentWiFi.getBand() == WifiBand.GHZ_2_4)) {
                            activity.startPasswordSetup(view, currentWiFi);
                        }
                        else if(currentWiFi.getBand() == WifiBand.GHZ_5) {
                            activity.startBandSetup(view, WifiBand.GHZ_2_4);
                        }
                        break;
                    case DUAL_BAND:
                        activity.playFi.setBandType(bandCombo);

                        if((currentWiFi.getBand() == WifiBand.GHZ_2_4)) {
                            if(activity.mixedBands) {
                                activity.startBandSetup(view, WifiBand.GHZ_5);
                            }
                            else {
                                activity.startPasswordSetup(view, currentWiFi);
                            }
                        }
                        else if(currentWiFi.getBand() == WifiBand.GHZ_5) {
                            activity.startPasswordSetup(view,currentWiFi);
                        }
                        break;
                    case MIXED_BAND:
                        activity.playFi.setBandType(bandCombo);
                        if((currentWiFi.getBand() == WifiBand.GHZ_2_4)) {
                            activity.startPasswordSetup(view, currentWiFi);
                        }
                        else if(currentWiFi.getBand() == WifiBand.GHZ_5) {
                            activity.startBandSetup(view, WifiBand.GHZ_2_4);
                        }
                        break;
                    case UNKNOWN:
                        AppLog.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - NO devices selected for setup!");
                        // Nothing is started in this case, so the user stays on this screen after
                        // the toast.
                        Toast.makeText(activity.getApplicationContext(), R.string.Nothing_Found_to_Setup, Toast.LENGTH_SHORT).show();
                        activity.playFi.setBandType(bandCombo);
                        break;
                    default:
                        AppLog.error("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - SWITCH WENT TO DEFAULT???!!");
                        break;
                }
            }
            else {
                // Reached when there is no current network or it reports not connected.
                AppLog.debug("temp3", "Shared.mCurrentWifiInfo is null");
                final androidx.appcompat.app.AlertDialog.Builder confirmDialog = new androidx.appcompat.app.AlertDialog.Builder(activity.context);

                final CharSequence iText = activity.getApplicationContext().getText(R.string.Connect_To_Wifi);
                confirmDialog.setMessage(iText);
                confirmDialog.setCancelable(false);

                // OK opens settings through WirelessSettingsDialogListener; cancel goes to
                // CancelWifiDialogListener.
                confirmDialog.setPositiveButton(android.R.string.ok, new WirelessSettingsDialogListener(this));
                confirmDialog.setNegativeButton(android.R.string.cancel, new CancelWifiDialogListener(this));

                confirmDialog.show();
            }
        }
    }
}
