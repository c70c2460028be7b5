/*
 * View model that loads a device's ids and locale once in the background and exposes the result as
 * LiveData. The first getDeviceInfo call creates the LiveData and starts FetchDeviceInfoTask,
 * which queries the controller and posts its array into that same LiveData when done.
 */
package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BackgroundTask;

public class DeviceInfoViewModel extends androidx.lifecycle.ViewModel {

    private androidx.lifecycle.MutableLiveData<String[]> deviceInfoLiveData;

    public LiveData<String[]> getDeviceInfo(PlayFiDevice2 device) {
        // Only the first call starts a fetch; later calls return the same LiveData even if a
        // different device is passed.
        if (deviceInfoLiveData == null) {
            deviceInfoLiveData = new androidx.lifecycle.MutableLiveData<>();

            // Load device data in the background.
            new FetchDeviceInfoTask(deviceInfoLiveData).execute(device);
        }

        return deviceInfoLiveData;
    }

    private static class FetchDeviceInfoTask extends BackgroundTask<PlayFiDevice2, Void, String[]> {

        private final androidx.lifecycle.MutableLiveData<String[]> liveData;

        private FetchDeviceInfoTask(androidx.lifecycle.MutableLiveData<String[]> liveData) {
            this.liveData = liveData;
        }

        @Override
        protected String[] doInBackground(PlayFiDevice2... params) {
            String[] deviceIdsAndLocale = null;
            PlayFiDevice2 device0 = params[0];
            try {
                // Falls back to query mode 1 when any of the entries 1 to 3 is empty.
                deviceIdsAndLocale = PlayFiController.getInstance().getDeviceIds(device0, 0);
                // The check reads entries 1 to 3, so a non-null result needs at least four
                // entries. Example: mode 0 returning an empty entry 2 triggers mode 1, whose
                // result is returned without the same check.
                if (deviceIdsAndLocale != null && !deviceIdsAndLocale[1].equals("")
                        && !deviceIdsAndLocale[2].equals("")
                        && !deviceIdsAndLocale[3].equals("")) {
                    return deviceIdsAndLocale;
                }

                deviceIdsAndLocale = PlayFiController.getInstance().getDeviceIds(device0, 1);
            } catch (PlayFiDevice2.DeviceException e) {
                // Intentionally left blank.
            }

            return deviceIdsAndLocale;
        }

        @Override
        protected void onPostExecute(String[] deviceDataArray) {
            super.onPostExecute(deviceDataArray);

            // LiveData.setValue must run on the main thread, so this relies on onPostExecute being
            // called there.
            liveData.setValue(deviceDataArray);
        }

    }

}
