package com.solrovia.playfi.alexa.stereo.loader;

import android.content.Context;

import com.google.gson.JsonObject;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexacloud.connectedspeaker.AlexaCloud;
import com.solrovia.playfi.common.service.ServiceEndpoints;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes a stereo pair of the left and right speakers under the name (unless they are already one
 * pair), then records the pairing with the Alexa cloud when a speaker of it is a registered
 * connected speaker. The result is true when both worked; otherwise the status holds the cloud's
 * refusal code, or -1.
 */
public class CreateStereoPairLoader extends ResultLoader<Boolean> {

    private final String name;
    private final PlayFiDevice2 leftDevice;
    private final PlayFiDevice2 rightDevice;
    private final PlayFiDevice2 leadDevice;
    private final PlayFiDevice2 secondDevice;
    private final AtomicInteger status;
    /** The channel of the pair that holds the registered speaker (0 left, 1 right), or -1 for either. */
    private final int stereoPairIndex;

    public CreateStereoPairLoader(Context context, String name, PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice,
                                  PlayFiDevice2 leadDevice, PlayFiDevice2 secondDevice, AtomicInteger status, int stereoPairIndex) {
        super(context);
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
        this.leadDevice = leadDevice;
        this.secondDevice = secondDevice;
        this.status = status;
        this.stereoPairIndex = stereoPairIndex;
    }

    @Override
    public String getLogTag() {
        return "CreateStereoPairLoader";
    }

    @Override
    public Boolean loadInBackground() {
        PlayFiController controller = PlayFiController.getInstance();
        boolean registered;
        try {
            if (!leftDevice.equals(rightDevice) && !controller.mergeDevices(leftDevice, rightDevice, name)) {
                status.set(-1);
                return false;
            }
            registered = stereoPairIndex != -1 || controller.isConnectedSpeakerRegistered(leadDevice)
                    || controller.isConnectedSpeakerRegistered(secondDevice);
        } catch (PlayFiDevice2.DeviceException e) {
            AppLog.e(getLogTag(), "the stereo pair " + name + " couldn't be made: " + e);
            status.set(-1);
            return false;
        }
        if (!registered) {
            return true;
        }
        JsonObject pairing = new JsonObject();
        pairing.addProperty("name", name);
        pairing.addProperty("lead", leadDevice.getPrimaryDeviceId());
        pairing.addProperty("second", secondDevice.getPrimaryDeviceId());
        pairing.addProperty("index", stereoPairIndex);
        AlexaCloud.Answer answer = AlexaCloud.send("POST", ServiceEndpoints.endpoints.get(0), null, pairing.toString());
        status.set(answer.status >= 400 ? answer.status : -1);
        return answer.isOk();
    }
}
