/*
 * Loader callbacks that run a zone switch in the background and apply its outcome on completion.
 * onCreateLoader unpacks a group, a member list and a device from the args bundle and builds a
 * ZoneModule.SwitchAsyncTaskLoader. onLoadFinished reads the same keys plus a pair flag from the
 * result, destroys the loader, and either pairs with the group or device or releases and resets
 * the zone. It ends by clearing the host's switch-loader flag and its module flag.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;

class SwitchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Bundle> {
    final ZoneModule host;

    SwitchLoaderCallbacks(ZoneModule zoneModule) {
        this.host = zoneModule;
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        AppLog.debug(host.getModuleTag(), "SwitchLoader - onCreateLoader called");

        // args must not be null; a missing key yields null for that value, which is passed on to
        // the loader.
        DeviceGroup playFiGroup = (DeviceGroup) args.getSerializable("switch_playfi_group");
        ArrayList zoneMembers = (ArrayList) args.getSerializable("switch_playfi_group_device_list");
        PlayFiDevice2 playFiDevice = (PlayFiDevice2) args.getSerializable("switch_playfi_device");
        return new ZoneModule.SwitchAsyncTaskLoader(host.context, host.getModuleTag(), host.getZone(), playFiDevice, playFiGroup, zoneMembers);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
        boolean tryToPair = false;
        PlayFiDevice2 playFiDevice = null;
        DeviceGroup playFiGroup = null;
        ArrayList zoneMembers = null;

        // A null result leaves tryToPair false, so the zone is released.
        if (data != null) {
            tryToPair = data.getBoolean("switch_pair_boolean", false);
            playFiGroup = (DeviceGroup) data.getSerializable("switch_playfi_group");
            zoneMembers = (ArrayList) data.getSerializable("switch_playfi_group_device_list");
            playFiDevice = (PlayFiDevice2) data.getSerializable("switch_playfi_device");
        }

        AppLog.debug(host.getModuleTag(), "SwitchLoader - onLoadFinished called - tryToPair: " + tryToPair + ", group: " + playFiGroup + ", device: " + playFiDevice);

        LoaderManager loaderManager = host.speakerView.getFragment();
        // The id is the zone's index plus 3002, e.g. index 1 gives 3003, so each zone has its own
        // loader id.
        loaderManager.destroyLoader(host.appSingleton.getZoneIndex(host.zone) + 3002);
        // Cleared before pairing or releasing, so that work runs with the module no longer marked
        // as transitioning.
        host.transitioningToSwitch = false;

        if (tryToPair) {
            // A group takes precedence over a single device; if both are null nothing is paired,
            // and the zone is not released either.
            if (playFiGroup != null) {
                host.pairWithGroup(playFiGroup, true, zoneMembers);
            } else if (playFiDevice != null) {
                host.pairWithDevice(playFiDevice);
            }
        } else {
            boolean hasOtherPairedZones = false;

            // Scans zone slots 0 to 3, skipping this zone by identity; a match only sets the flag
            // and the loop runs on.
            for (int i = 0; i < 4; i++) {
                Zone testZone = host.appSingleton.getZone(i);
                if (testZone != host.getZone() && host.controller.isZonePaired(testZone)) {
                    hasOtherPairedZones = true;
                }
            }

            // Read before the release and reset; e.g. 0 devices with no other paired zone restarts
            // discovery, while 0 devices with another paired zone does not.
            int totalPlayFiDevices = host.controller.getDeviceCount();

            // Released in order: the app-level zone slot, then the speaker view, then the
            // controller.
            host.appSingleton.releaseZone(host.zone);
            host.speakerView.onZoneReleased(host.zone);

            host.controller.resetZone(host.zone);

            // If there are no PlayFi devices found and no other paired zones, start searching for PlayFi
            // devices automatically
            if (totalPlayFiDevices == 0 && !hasOtherPairedZones) {
                AppLog.debug(host.getModuleTag(), "SwitchPairingTask() - startSearchingForPlayFiDevices()");
                host.controller.startSearchingForPlayFiDevices();
            }

            host.updateView();
        }

        // Reset on both branches, after the outcome has been applied.
        host.switchLoaderInitialized = false;
        host.moduleStore.setFlagged(false, host.getModuleTag());
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
        AppLog.debug(host.getModuleTag(), "SwitchLoader - onLoaderReset called");
    }
}
