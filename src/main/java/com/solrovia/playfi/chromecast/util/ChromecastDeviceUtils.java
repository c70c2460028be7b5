/*
 * Static helpers that detect Google Cast devices by a "_GC" marker in their names and pass newly
 * set-up devices on to the Alexa setup screen. isChromecastDevice checks each member name of a
 * stereo pair, or else the device's own name. The list and zone helpers apply it to a given list
 * or to the controller's zone-0 list. launchAlexaSetupForNewDevices drains the application's
 * pending-device list and broadcasts the eligible devices.
 */
package com.solrovia.playfi.chromecast.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChromecastDeviceUtils {

    public static boolean isChromecastDevice(PlayFiDevice2 device) {
        boolean isGoogleCast = false;
        // For a stereo pair, one matching member is enough for the whole device to count. For
        // example, members named "Left" and "Right_gc" give true, because uppercasing turns "_gc"
        // into "_GC".
        if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            for (String deviceId : device.getMemberNames()) {
                String name = device.getMemberName(deviceId);
                String ucasedName = name.toUpperCase(Locale.getDefault());
                if (ucasedName.contains("_GC")) {
                    isGoogleCast = true;
                }
            }
        } else {
            String ucasedName = device.getName().toUpperCase(Locale.getDefault());
            if (ucasedName.contains("_GC")) {
                isGoogleCast = true;
            }
        }

        return isGoogleCast;
    }

    /**
     * A null list gives false; the loop stops at the first match.
     */
    private static boolean listHasChromecastDevice(List<PlayFiDevice2> deviceList) {
        boolean hasChromecastDevice = false;

        if (deviceList != null) {
            for (PlayFiDevice2 device : deviceList) {
                if (isChromecastDevice(device)) {
                    hasChromecastDevice = true;
                    break;
                }
            }
        }

        return hasChromecastDevice;
    }

    public static boolean hasChromecastDevice(List<PlayFiDevice2> deviceList) {
        return listHasChromecastDevice(deviceList);
    }

    /**
     * Uses the same zone and sort order as the speaker list, so a true result means that list will
     * have at least one row.
     */
    public static boolean hasChromecastDeviceInZone() {
        PlayFiController controller = PlayFiController.getInstance();
        List<PlayFiDevice2> sortedDevices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        return listHasChromecastDevice(sortedDevices);
    }

    public static void launchAlexaSetupForNewDevices(Context context) {
        ApplicationSingleton appSingleton = ApplicationSingleton.getInstance();
        List<PlayFiDevice2> pendingDevices = appSingleton.getPendingDevices();
        ArrayList<PlayFiDevice2> supportedDevices = new ArrayList<>();

        // Outside legacy mode no device qualifies, so the pending list is cleared and nothing is
        // broadcast. In legacy mode a device qualifies if it supports Alexa and is not muted.
        if (ApplicationSingleton.isLegacyMode()) {
            for (PlayFiDevice2 device : pendingDevices) {
                boolean isMuted = false;
                if (device.isAlexaSupported()) {
                    try {
                        isMuted = PlayFiController.getInstance().isDeviceMuted(device);
                    } catch (PlayFiDevice2.DeviceException e) {
                        // treated as not muted
                    }
                    if (!isMuted) {
                        supportedDevices.add(device);
                    }
                }
            }
        }

        // After we have copied the devices off for alexa devices, we can reset the list of pending
        // devices in application singleton.
        appSingleton.clearPendingDevices();

        // Sent only when at least one device qualifies. The setup flag uses the key
        // ChromecastActivity reads in onCreate, and the list travels as a Serializable ArrayList
        // extra.
        if (supportedDevices.size() > 0) {
            Intent alexaIntent = new Intent();
            alexaIntent.setAction("com.solrovia.playfi.settings.amazon_alexa");
            alexaIntent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
            alexaIntent.putExtra("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", supportedDevices);

            LocalBroadcastManager.getInstance(context).sendBroadcast(alexaIntent);
        }
    }
}
