/*
 * Saves the zone's current device group under the module's presetModuleId and reports the result.
 * onCreateLoader builds the loader from the zone's devices, sorted by connection to the zone, and
 * from the current group. onLoadFinished destroys that loader, clears groupLoaderInitialized and
 * shows a toast for the integer result. After a successful save it also makes the stored group of
 * that name the module's controller.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.speaker.groups.loader.PlayFiGroupAsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * <p>
 * Support Loader callbacks to handle creating and finishing the {@link PlayFiGroupAsyncTaskLoader}.
 */
class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final ZoneModule screen;

    GroupLoaderCallbacks(ZoneModule zoneModule) {
        this.screen = zoneModule;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.d(screen.getModuleTag(), "GroupLoader - onCreateLoader called");
        String name = screen.presetModuleId;
        ArrayList<PlayFiDevice2> deviceList = (ArrayList) PlayFiController.getInstance().getZoneDevicesSorted(screen.zone,
                SortOrder.CONNECTED_TO_ZONE);
        // A null device list becomes an empty one, so the loader always gets a list.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        DeviceGroup currentGroup = screen.currentGroup;
        return new PlayFiGroupAsyncTaskLoader(screen.context, name, deviceList, currentGroup);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer result) {
        AppLog.d(screen.getModuleTag(), "GroupLoader - onLoadFinished called");
        // 0 = saved, 2 = maximum number of groups reached, anything else = no devices
        int resultInteger = (result != null) ? result : 1;

        // A null result counts as 1 above, which leads to the no-devices toast.
        LoaderManager loaderManager = screen.speakerView.getFragment();
        // Zone index plus 3001, so zone index 2 gives loader ID 3003.
        int loaderId = screen.appSingleton.getZoneIndex(screen.zone) + 3001;
        loaderManager.destroyLoader(loaderId);
        // Cleared once the loader is destroyed, so the module's flag matches that no group loader
        // is running.
        screen.groupLoaderInitialized = false;

        if (resultInteger == 0) {
            // A null or empty name becomes "", so String.format and contentEquals below never
            // receive null.
            if (TextUtils.isEmpty(screen.presetModuleId)) {
                screen.presetModuleId = "";
            }
            String message = String.format(screen.context.getString(R.string.Group_has_been_saved), screen.presetModuleId);
            Toast.makeText(screen.context.getApplicationContext(), message, Toast.LENGTH_LONG).show();

            // Select the group that was just saved
            List<DeviceGroup> deviceGroupList = screen.controller.getGroups();
            if (deviceGroupList != null) {
                // Null entries are skipped, and only the first group whose name equals the saved
                // name is selected; with no match, the toast is the only effect.
                for (DeviceGroup deviceGroup : deviceGroupList) {
                    if (deviceGroup == null) {
                        continue;
                    }
                    if (screen.presetModuleId.contentEquals(deviceGroup.getName())) {
                        screen.moduleStore.setController(deviceGroup, screen.getModuleTag());
                        screen.updateModuleState();
                        break;
                    }
                }
            }

        } else if (resultInteger == 2) {
            Toast.makeText(screen.context.getApplicationContext(), R.string.Groups_Maximum_Verbose, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(screen.context.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        AppLog.d(screen.getModuleTag(), "GroupLoader - onLoaderReset called");
    }
}
