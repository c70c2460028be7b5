package com.solrovia.playfi.alexa.pairing.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexacloud.connectedspeaker.AlexaCloud;
import com.solrovia.playfi.common.service.ServiceEndpoints;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splits a stereo pair back into its speakers and deletes the pairing from the Alexa cloud. The
 * result is true when both worked; otherwise the status holds the cloud's refusal code, or -1.
 */
public class DeletePairingLoader extends ResultLoader<Boolean> {

    private final String name;
    private final PlayFiDevice2 stereoPair;
    private final AtomicInteger status;
    /** Whether the pair is a connected speaker, whose pairing the cloud always holds. */
    private final boolean connectedSpeaker;

    public DeletePairingLoader(Context context, String name, PlayFiDevice2 stereoPair, AtomicInteger status, boolean connectedSpeaker) {
        super(context);
        this.name = name;
        this.stereoPair = stereoPair;
        this.status = status;
        this.connectedSpeaker = connectedSpeaker;
    }

    @Override
    public String getLogTag() {
        return "DeletePairingLoader";
    }

    @Override
    public Boolean loadInBackground() {
        PlayFiController controller = PlayFiController.getInstance();
        boolean registered = connectedSpeaker;
        try {
            registered = registered || controller.isConnectedSpeakerRegistered(stereoPair);
            controller.unlinkDevices(stereoPair, null);
        } catch (PlayFiDevice2.DeviceException e) {
            AppLog.e(getLogTag(), "the stereo pair " + name + " couldn't be removed: " + e);
            status.set(-1);
            return false;
        }
        if (!registered) {
            return true;
        }
        AlexaCloud.Answer answer = AlexaCloud.send("DELETE", ServiceEndpoints.endpoints.get(0) + "/" + stereoPair.getPrimaryDeviceId(), null, null);
        status.set(answer.status >= 400 ? answer.status : -1);
        return answer.isOk();
    }
}
