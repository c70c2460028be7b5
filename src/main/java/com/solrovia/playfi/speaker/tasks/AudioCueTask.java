/*
 * Background task that calls the controller's setDeviceIndex with the value 50 for one device and
 * returns that call's result, giving false when the device is null or the call throws a
 * DeviceException.
 */
package com.solrovia.playfi.speaker.tasks;

import android.os.AsyncTask;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

public class AudioCueTask extends AsyncTask<PlayFiDevice2, Void, Boolean> {

    private final String tag;
    private final PlayFiController controller;

    public AudioCueTask(String tag, PlayFiController controller) {
        this.tag = tag;
        this.controller = controller;
    }

    @Override
    protected Boolean doInBackground(PlayFiDevice2... params) {
        // Only the first argument is read; any further devices are ignored.
        PlayFiDevice2 device = params[0];

        boolean needToChange;
        if (device != null) {
            AppLog.log(tag, "AudioCueTask entered with " + device.getName());
            try {
                needToChange = controller.setDeviceIndex(device, 50);
            } catch (PlayFiDevice2.DeviceException e) {
                return false;
            }
        } else {
            return false;
        }

        return needToChange;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is only logged; nothing else here acts on it.
        AppLog.log(tag, "AudioCueTask - onPostExecute: " + result);
    }
}
