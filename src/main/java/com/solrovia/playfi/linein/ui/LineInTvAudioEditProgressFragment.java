/*
 * Drives the edit step of a TV audio line-in session: it switches the source to the chosen input
 * if needed, then links and unlinks speakers until the session's devices match the chosen outputs.
 * startOperation registers this fragment as the controller's state listener, then either syncs at
 * once or first requests a source change. onState routes a source change success into syncDevices
 * and each connect or disconnect result into onLinkRequestDone. syncDevices adds the expected
 * number of results to pendingRequests, and onLinkRequestDone subtracts one per result and exits
 * the flow at zero.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.StateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineInTvAudioEditProgressFragment extends LineInEditProgressBaseFragment implements StateListener {
    /**
     * Number of connect or disconnect results still expected from the controller; a stereo pair
     * counts as two.
     */
    private int pendingRequests;

    /**
     * Packs the session, target input and output device list into fragment arguments under fixed
     * keys; the output devices travel as PlayFiDeviceWrapper parcelables.
     */
    static LineInTvAudioEditProgressFragment newInstance(PlayFiSession session, String sourceInput, ArrayList<PlayFiDeviceWrapper> outputDevices) {
        LineInTvAudioEditProgressFragment fragment = new LineInTvAudioEditProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        args.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        args.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "LineInTvAudioEditProgressFragment";
    }

    @Override
    protected int getMaxAttempts() {
        return 25;
    }

    @Override
    protected int getContainerId() {
        return R.drawable.stream_from_setting_up_background;
    }

    @Override
    protected void startOperation() {
        // The listener is registered before any request is sent, so the source change or link
        // results that the requests trigger reach onState.
        controller.registerStateListener(this);
        // If the session already uses the wanted input, no source change is needed and syncing
        // starts at once; otherwise syncing waits for
        // STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED.
        if (session.getSourceInput().equals(sourceInput)) {
            syncDevices();
        } else {
            changeSource(sourceDevice, sourceInput);
        }
    }

    private void changeSource(PlayFiDevice2 device, String input) {
        AppLog.log(getLogTag(), "Change source for [" + device.getName() + "] to [" + input +"]");
        try {
            // A DeviceException here is discarded without showing a failure.
            controller.changeSource(device, input);
        } catch (PlayFiDevice2.DeviceException ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the fragment stops, controller results no longer reach it, so pendingRequests stops
        // changing.
        controller.removeStateListener(this);
    }


    /**
     * Shows a setup failure toast and returns to the setup fragment.
     */
    private void showSetupFailure() {
        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }


    /**
     * Handles state updates from the controller.
     * Each connect or disconnect result completes one pending link/unlink request; the flow exits when none remain.
     * A successful source change starts syncing the linked devices, a failed one shows the setup failure.
     * @param result The result of a particular update operation.
     * @param UDN The unique device name.
     */
    @Override
    public void onState(ControlResult result, String UDN) {
        switch (result) {
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                AppLog.log(getLogTag(), "Connect succeed for [" + UDN + "]");
                onLinkRequestDone(UDN);
                break;
            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                AppLog.log(getLogTag(), "Connect failed for [" + UDN + "]");
                onLinkRequestDone(UDN);
                break;
            case STATE_TV_MULTIROOM_DISCONNECT_SUCCEED:
                AppLog.log(getLogTag(), "Disconnect succeed for [" + UDN + "]");
                onLinkRequestDone(UDN);
                break;
            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                AppLog.log(getLogTag(), "Disconnect failed for [" + UDN + "]");
                onLinkRequestDone(UDN);
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                AppLog.log(getLogTag(), "Source switch change success for [" + UDN + "]");
                syncDevices();
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                AppLog.log(getLogTag(), "Source switch change failed for [" + UDN + "]");
                showSetupFailure();
                break;
            default:
                // Do nothing for other states.
                break;
        }
    }

    private void onLinkRequestDone(String UDN) {
        // Results are not matched to particular devices; any connect or disconnect result,
        // successful or failed, lowers the count by one, so failures still let the edit finish.
        pendingRequests--;
        AppLog.log(getLogTag(), "Waiting on [" + pendingRequests + "] link/unlink requests");
        // exitFlow runs only when the count reaches exactly zero; three expected results give 2,
        // 1, 0 and exit on the third.
        if (pendingRequests == 0) {
            AppLog.log(getLogTag(), "Edit Complete");
            exitFlow(false);
        }
    }

    // Unlinks devices no longer chosen and links newly chosen ones so the session matches the output devices
    private void syncDevices() {
        List<PlayFiDevice2> currentDevices = session.getDevices();
        List<PlayFiDevice2> unlinkDevices = new ArrayList<>();
        List<PlayFiDevice2> linkDevices = new ArrayList<>();

        // Devices are keyed by getId, so the two lists are compared by device ID rather than
        // object identity; a repeated ID keeps the last device put.
        Map<Object, PlayFiDevice2> currentDeviceMap = new HashMap<>();
        Map<Object, PlayFiDevice2> outputDeviceMap = new HashMap<>();
        for (PlayFiDevice2 device : currentDevices) {
            currentDeviceMap.put(device.getId(), device);
        }
        for (PlayFiDevice2 device : outputDevices) {
            outputDeviceMap.put(device.getId(), device);
        }


        // Example: current devices A and B with outputs B and C unlink A, link C and leave B
        // alone.
        for (Map.Entry<Object, PlayFiDevice2> entry : currentDeviceMap.entrySet()) {
            if (!outputDeviceMap.containsKey(entry.getKey())) {
                PlayFiDevice2 device = entry.getValue();
                AppLog.log(getLogTag(), "Unlink device [" + device.getName() + "]");
                unlinkDevices.add(device);
                // A stereo pair counts as two expected results; unlinking one pair and linking two
                // single speakers gives pendingRequests 4.
                if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                    pendingRequests += 2;
                } else {
                    pendingRequests++;
                }
            }
        }


        for (Map.Entry<Object, PlayFiDevice2> entry : outputDeviceMap.entrySet()) {
            if (!currentDeviceMap.containsKey(entry.getKey())) {
                PlayFiDevice2 device = entry.getValue();
                AppLog.log(getLogTag(), "Link device [" + device.getName() + "]");
                linkDevices.add(device);
                if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                    pendingRequests += 2;
                } else {
                    pendingRequests++;
                }
            }
        }

        // When both lists are empty the session already matches, so the flow exits without asking
        // the controller for anything.
        if (pendingRequests == 0) {
            AppLog.log(getLogTag(), "No pending link/unlink requests");
            exitFlow(false);
        } else {
            updateSourceLinks(sourceDevice, unlinkDevices, linkDevices);
        }
    }

    /**
     * Function to request the controller update the source switch's links.
     * @param sourceDevice The source switch.
     * @param unlinkDevices List of devices to unlink.
     * @param linkDevices List of devices to link.
     */
    private void updateSourceLinks(PlayFiDevice2 sourceDevice, List<PlayFiDevice2> unlinkDevices, List<PlayFiDevice2> linkDevices) {
        try {
            // Unlinks and links are sent together in one controller call; their results arrive
            // later through onState.
            controller.updateSourceLinks(sourceDevice, unlinkDevices, linkDevices);
        } catch (PlayFiDevice2.DeviceException ignore) {
        }
    }

}
