/*
 * Runs the setup of a TV audio line-in session: it switches the source device to the chosen input,
 * then links every chosen output device to it and exits once each expected link result has
 * arrived. startOperation registers this fragment as the controller's state listener and requests
 * the source change. A success result in onState calls startLinking, which counts expected results
 * into pendingRequests and sends one link request; each connect result then goes through
 * onLinkRequestDone. A failed source change shows a toast and returns to the setup fragment.
 */
package com.solrovia.playfi.linein.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.StateListener;

import java.util.ArrayList;
import java.util.List;

public class LineInTvAudioSetupProgressFragment extends LineInSetupBaseFragment implements StateListener {
    /**
     * Connect results still expected; a stereo pair adds two, and only startLinking increases the
     * count.
     */
    private int pendingRequests;

    /**
     * Unlike the edit flow, this also stores the source device and the line-in mode in the
     * arguments.
     */
    static LineInTvAudioSetupProgressFragment newInstance(PlayFiDevice2 sourceDevice, PlayFiSession session, String sourceInput, ArrayList<PlayFiDeviceWrapper> outputDevices, LineInModeEnum mode) {
        LineInTvAudioSetupProgressFragment fragment = new LineInTvAudioSetupProgressFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.linein.ui.source_device_extra", sourceDevice);
        args.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);
        args.putString("com.solrovia.playfi.linein.ui.source_input_extra", sourceInput);
        args.putParcelableArrayList("com.solrovia.playfi.linein.ui.output_device_list_extra", outputDevices);
        args.putSerializable("com.solrovia.playfi.linein.ui.mode_extra", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "LineInTvAudioSetupProgressFragment";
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
        // Registered before the source change is requested so that its result reaches onState.
        controller.registerStateListener(this);
        changeSource(sourceDevice, sourceInput);
    }

    private void changeSource(PlayFiDevice2 device, String input) {
        AppLog.log(getLogTag(), "Change source for [" + device.getName() + "] to [" + input +"]");
        try {
            // A DeviceException is discarded here, so no failure toast is shown for it.
            controller.changeSource(device, input);
        } catch (PlayFiDevice2.DeviceException ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, connect results no longer reach this fragment and pendingRequests stays
        // where it is.
        controller.removeStateListener(this);
    }

    /**
     * Handles state updates from the controller.
     * STATE_TV_MULTIROOM_CONNECT_SUCCEED and STATE_TV_MULTIROOM_CONNECT_FAILED for a particular device:
     *      * Completes one pending link request; setup is complete when none remain.
     * STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
     *      * After the input source change has been heard back, start linking devices.
     * STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
     *      * When the input source change failed, notify user.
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
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                AppLog.log(getLogTag(), "Source switch change success for [" + UDN + "]");
                startLinking();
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
        // Failed connects count like successful ones, so setup still completes when some devices
        // fail to link; two single speakers plus one stereo pair expect 4 results.
        pendingRequests--;
        AppLog.log(getLogTag(), "Waiting on [" + pendingRequests + "] link requests");
        if (pendingRequests == 0) {
            AppLog.log(getLogTag(), "Setup Complete");
            exitFlow(false);
        }
    }

    @Override
    protected void destroySession(PlayFiSession session) {
        try {
            // The session is removed through the controller by its ID; a DeviceException is
            // discarded.
            controller.removeSession(session.getId());
        } catch (PlayFiDevice2.DeviceException ignore) {
        }
    }

    /**
     * Shows a setup failure toast and returns to the setup fragment.
     */
    private void showSetupFailure() {
        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();
    }

    private void startLinking() {
        List<PlayFiDevice2> linkList = new ArrayList<>();
        // Every output device is linked; unlike the edit flow, there is no comparison with the
        // session's current devices.
        for (PlayFiDevice2 device : outputDevices) {
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                pendingRequests += 2;
            } else {
                pendingRequests++;
            }
            linkList.add(device);
            AppLog.log(getLogTag(), "Linking device [" + device.getName() + "] with Source [" + sourceDevice.getName() + "]");
        }

        // An empty output list leaves the count at zero, so setup exits without sending a link
        // request.
        if (pendingRequests == 0) {
            AppLog.log(getLogTag(), "Setup Complete");
            exitFlow(false);
        } else {
            requestLink(sourceDevice, linkList);
        }
    }

    private void requestLink(PlayFiDevice2 sourceDevice, List<PlayFiDevice2> devicesToLink) {
        try {
            // All devices go in one request, and the connect results come back through onState.
            controller.requestLink(sourceDevice, devicesToLink);
        } catch (PlayFiDevice2.DeviceException ignore) {
        }
    }

}
