/*
 * Keeps a LiveData list of the default zone's devices and runs a background task that sets a
 * device's DSP delay. getDevices creates that list, fills it and registers this view model for
 * controller events, which onCleared removes again; refreshDevices and onStateChanged then push
 * new lists into it. startDelayCalibration creates the state LiveData before starting the task.
 * The task posts a progress state before it runs and a success or failed state after, each
 * carrying the device.
 */
package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class DelayCalibrationViewModel extends ViewModel implements PairingEventListener {
    private final PlayFiController controller = PlayFiController.getInstance();
    private androidx.lifecycle.MutableLiveData<List<PlayFiDevice2>> deviceList;
    /**
     * Wall-clock time in ms of the last pushed FOUND_DEVICES update; it starts at 0, so the first
     * such event always passes the 3 second check.
     */
    private long lastDeviceUpdateTime;
    /**
     * Task now running; set in startCalibrationTask and set back to null in the task's
     * onPostExecute.
     */
    private DelayCalibrationTask calibrationTask;
    private androidx.lifecycle.MutableLiveData<CalibrationUpdate> stateLiveData;
    /** Currently selected device for auto delay calibration */
    private PlayFiDevice2 selectedDevice;

    @Override
    protected void onCleared() {
        controller.removeAlert(this);
    }

    /**
     * Gets the List of devices available for the ViewModel.
     *
     * @return A LiveData object that will relay a List of devices.
     */
    public androidx.lifecycle.MutableLiveData<List<PlayFiDevice2>> getDevices() {
        if (deviceList == null) {
            deviceList = new androidx.lifecycle.MutableLiveData<>();
            // The list gets a value before registering for controller events, so observers have
            // data right away.
            updateDeviceList(/* forceUpdate = */ true);
            controller.setAlertOptions(this);
        }
        return deviceList;
    }

    void refreshDevices() {
        if (deviceList != null) {
            updateDeviceList(/* forceUpdate = */ true);
        }
    }

    private void updateDeviceList(boolean forceUpdate) {
        // This local shadows the field; a null result from the controller becomes an empty list,
        // so observers never receive null.
        List<PlayFiDevice2> deviceList = controller.getDefaultZoneDevices();
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        // When forceUpdate is false the fetched list is dropped, not queued; the next forced
        // update reads the controller again.
        if (forceUpdate) {
            this.deviceList.setValue(deviceList);
        }
    }

    @Override
    public void onStateChanged(ControllerEvent stateEnum, String event, Zone zone) {
        switch (stateEnum) {
            // The three cases fall through to one handler; only FOUND_DEVICES is throttled, the
            // other two always push.
            case NETWORK_HAS_CHANGED:
                // No break. Allow for execution path to continue until later break;

            case FOUND_DEVICES:
                // no break. Allow for execution path to continue until later break;

            case SET_DEVICE_NAME:
                boolean forceUpdate = true;
                if (stateEnum == ControllerEvent.FOUND_DEVICES) {
                    // Only push this update if it has been at least 3 seconds since the last update
                    long timeNow = System.currentTimeMillis();
                    // Example: last push at 10,000 ms and an event at 12,500 ms give 2,500, not
                    // above 3,000, so nothing is pushed and the stamp stays 10,000; an event at
                    // 13,001 ms pushes and moves it.
                    forceUpdate = (timeNow - lastDeviceUpdateTime) > (3 * 1000);
                    if (forceUpdate) {
                        lastDeviceUpdateTime = timeNow;
                    }
                }
                updateDeviceList(forceUpdate);
                break;

            default:
                // No further handling required
                break;
        }
    }

    /**
     * Sets the device selected for calibration.
     * @param device
     */
    void setSelectedDevice(PlayFiDevice2 device) {
        this.selectedDevice = device;
    }

    /**
     * Will be called from UI to initiate calibration process
     * @return Live Data object emitting calibration states and associated device.
     */
    LiveData<CalibrationUpdate> startDelayCalibration(PlayFiDevice2 selectedDevice) {
        if (stateLiveData == null) {
            stateLiveData = new androidx.lifecycle.MutableLiveData<>();
        }

        this.selectedDevice = selectedDevice;
        // Passes a delay of 0 ms to setDspDelay; the NetworkInfo2 instance runs after success and
        // the NetworkEntry instance after failure.
        startCalibrationTask(this.selectedDevice, /* delayMs = */ 0, new NetworkInfo2(this), new NetworkEntry(this));
        return this.stateLiveData;
    }

    private DelayCalibrationTask startCalibrationTask(PlayFiDevice2 device, int delayMs,
                                                      Runnable onSuccess, Runnable onError) {
        calibrationTask = new DelayCalibrationTask(device, delayMs, onSuccess, onError);
        calibrationTask.execute();
        return calibrationTask;
    }

    /**
     * The payload is stored on the shared enum constant, and getDevice reads it from there, so
     * every update with the same state reports the device most recently posted with it.
     */
    private void postState(CalibrationUpdate.CalibrationState state, PlayFiDevice2 payload) {
        state.payload = payload;
        // Needs stateLiveData, which only startDelayCalibration creates; LiveData.setValue must
        // run on the main thread.
        stateLiveData.setValue(new CalibrationUpdate(state));
    }

    /**
     * Houses the results of the DSP audio calibration process
     */
    static class CalibrationUpdate {
        enum CalibrationState {
            STATE_ENUM_DSP_DELAY_FAILED,
            STATE_ENUM_DSP_DELAY_PROGRESS,
            STATE_ENUM_DSP_DELAY_SUCCESS;

            /**
             * Holds the device that getDevice casts back to PlayFiDevice2.
             */
            private Object payload;
        }

        private final CalibrationState state;

        CalibrationUpdate(CalibrationState state) {
            this.state = state;
        }

        CalibrationState getState() {
            return state;
        }

        PlayFiDevice2 getDevice() {
            return (PlayFiDevice2) state.payload;
        }
    }

    /**
     * Background task to run DSP channel delay calibration
     */
    private class DelayCalibrationTask extends BackgroundTask<Void, Void, Boolean> {
        private final PlayFiDevice2 device;
        private final int delay;
        private final Runnable onSuccess;
        private final Runnable onFailure;

        DelayCalibrationTask(PlayFiDevice2 device, int delay, Runnable onSuccess, Runnable onFailure) {
            this.device = device;
            this.delay = delay;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        protected void onPreExecute() {
            postState(CalibrationUpdate.CalibrationState.STATE_ENUM_DSP_DELAY_PROGRESS, device);
        }

        @Override
        protected Boolean doInBackground(Void... unusedVoids) {
            try {
                // A DeviceException is caught and turned into false, which leads to the failed
                // state and onFailure.
                return controller.setDspDelay(device, delay);
            } catch (PlayFiDevice2.DeviceException e) { } // return false

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared first, so the field is already null when the success or failure callback
            // runs.
            calibrationTask = null;

            super.onPostExecute(result);

            if (result) {
                postState(CalibrationUpdate.CalibrationState.STATE_ENUM_DSP_DELAY_SUCCESS, device);
                onSuccess.run();
            } else {
                postState(CalibrationUpdate.CalibrationState.STATE_ENUM_DSP_DELAY_FAILED, device);
                onFailure.run();
            }
        }
    }
}
