/*
 * Works as a background loader in three steps: it renames the pair on the speakers, asks whether
 * the pair is registered, and only then sends the new name to the cloud. A device failure stops
 * the load before any cloud call. A pair that isn't registered counts as success and the cloud is
 * never contacted.
 */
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
 * Renames a stereo pair, and its pairing with the Alexa cloud when it is a registered connected
 * speaker. The result is true when both worked; otherwise the status holds the cloud's refusal
 * code, or -1.
 */
public class RenameStereoPairLoader extends ResultLoader<Boolean> {

    private final String name;
    private final PlayFiDevice2 stereoPair;
    /**
     * Shared with the caller. It is written on the device-failure path and on every cloud path,
     * and left untouched when the pair isn't registered.
     */
    private final AtomicInteger status;

    public RenameStereoPairLoader(Context context, String name, PlayFiDevice2 stereoPair, AtomicInteger status) {
        super(context);
        this.name = name;
        this.stereoPair = stereoPair;
        this.status = status;
    }

    @Override
    public String getLogTag() {
        return "RenameStereoPairLoader";
    }

    @Override
    public Boolean loadInBackground() {
        PlayFiController controller = PlayFiController.getInstance();
        boolean registered;
        try {
            // The rename comes before the registration check, so a failing rename also skips the
            // check and the cloud call.
            controller.setDeviceLabelName(stereoPair, name);
            registered = controller.isConnectedSpeakerRegistered(stereoPair);
        } catch (PlayFiDevice2.DeviceException e) {
            AppLog.e(getLogTag(), "the stereo pair couldn't be renamed to " + name + ": " + e);
            status.set(-1);
            return false;
        }
        if (!registered) {
            return true;
        }
        JsonObject pairing = new JsonObject();
        pairing.addProperty("name", name);
        // A PUT with the primary device id as the last path segment. It carries only the new name
        // and no access token.
        AlexaCloud.Answer answer = AlexaCloud.send("PUT", ServiceEndpoints.endpoints.get(0) + "/" + stereoPair.getPrimaryDeviceId(), null, pairing.toString());
        // Example: a 404 stores 404, while a 2xx, a 3xx or an unreachable cloud (-1) stores -1. So
        // the status only means something when the result is false.
        status.set(answer.status >= 400 ? answer.status : -1);
        return answer.isOk();
    }
}
