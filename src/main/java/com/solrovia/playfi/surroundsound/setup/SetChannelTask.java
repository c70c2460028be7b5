/*
 * Runs one channel-configuration call for a device off the main thread. A null speaker id sets the
 * device index; otherwise the id is applied as the speaker label. Both calls use the same fixed
 * argument 50.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Task to configure the channel of the given {@link PlayFiDevice2}, either by setting the device index when no
 * speaker id is given or by setting the speaker label. Any exceptions generated in {@link #doInBackground} are
 * suppressed and reported as a false result.
 */
class SetChannelTask extends BackgroundTask<Void, Void, Boolean> {

    private final PlayFiDevice2 device;
    private final String speakerId;

    SetChannelTask(PlayFiDevice2 device, String speakerId) {
        this.device = device;
        this.speakerId = speakerId;
    }

    SetChannelTask(PlayFiDevice2 device) {
        this(device, null);
    }

    /**
     * Execute the task and return the result.
     *
     * @param voids The parameters (none)
     * @return True if the channel was set, false otherwise
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean returnCode = false;
        try {
            // The choice rests only on speakerId; the one-argument constructor passes null, so it
            // always takes the setDeviceIndex branch.
            if (speakerId == null) {
                returnCode = PlayFiController.getInstance().setDeviceIndex(device, 50);
            } else {
                returnCode = PlayFiController.getInstance().setDeviceLabel(device, speakerId, 50);
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // ignored, the task reports false
        }
        // Stays false when the controller throws DeviceException, so a failure and a false reply
        // look the same; the value goes no further because onPostExecute does nothing.
        return returnCode;
    }

    /**
     * Nothing is done on completion of the task.
     * @param success unused
     */
    @Override
    protected void onPostExecute(Boolean success) {
    }
}
