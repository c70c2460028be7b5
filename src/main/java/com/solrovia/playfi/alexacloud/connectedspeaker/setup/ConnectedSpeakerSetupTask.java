/*
 * Runs once on its own thread. Every listener call is posted to the main looper, so the listener
 * never runs on this thread. The steps keep a fixed order: pair the device, switch the base URL if
 * an option was given, post the registration, then set encryption and parse the answer. Each of
 * the two failure checks posts one callback and ends the run.
 */
package com.solrovia.playfi.alexacloud.connectedspeaker.setup;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerRequest;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerResponse;
import com.solrovia.playfi.alexacloud.connectedspeaker.AlexaCloud;
import com.solrovia.playfi.common.service.ServiceEndpoints;
import com.solrovia.playfi.common.service.UrlResolver;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Registers a speaker with the Alexa cloud as a connected speaker: puts the speaker in a zone,
 * sends the signed-in user's token and the speaker's details to the cloud's connected-speaker
 * endpoint of the chosen stage, asks the speaker for its certificate signing request once the cloud
 * accepted it, and reports the outcome to the listener on the main thread.
 */
public class ConnectedSpeakerSetupTask extends Thread {

    private static final String TAG = "ConnectedSpeakerSetupTask";

    private final PlayFiDevice2 device;
    private final ConnectedSpeakerSetupListener listener;
    private final String token;
    private final String baseUrlOption;
    private final String stage;
    /**
     * Bound to the main looper when the task is built, so callbacks land on the main thread
     * whichever thread creates the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ConnectedSpeakerSetupTask(PlayFiDevice2 device, ConnectedSpeakerSetupListener listener, String token,
                                     String baseUrlOption, String stage) {
        this.device = device;
        this.listener = listener;
        this.token = token;
        this.baseUrlOption = baseUrlOption;
        this.stage = stage;
    }

    @Override
    public void run() {
        // Always ZONE_0, and this same value is handed to whichever callback ends the run.
        final Zone zone = Zone.ZONE_0;
        PlayFiController controller = PlayFiController.getInstance();
        try {
            controller.pair(device);
        } catch (PlayFiDevice2.DeviceException e) {
            AppLog.e(TAG, "the speaker couldn't be reached: " + e);
            handler.post(() -> listener.onCommunicationLost(zone));
            return;
        }
        // A null option keeps whatever base URL UrlResolver already holds. A non-null one is set
        // on the class itself, so it also applies to later resolves outside this task.
        if (baseUrlOption != null) {
            UrlResolver.setBaseUrl(baseUrlOption);
        }
        // The stage goes in the deviceType field and the manufacturer is sent as null. The
        // firmware version is looked up by the primary device id.
        AlexaConnectedSpeakerRequest request = new AlexaConnectedSpeakerRequest(token, device.getPrimaryDeviceId(),
                device.getName(), device.getDisplayName(), device.getModelName(),
                device.getFirmwareVersion(device.getPrimaryDeviceId()), null, stage);
        Gson gson = new Gson();
        // The token travels twice, in the JSON body and as a bearer Authorization header.
        AlexaCloud.Answer answer = AlexaCloud.send("POST", ServiceEndpoints.endpoints.get(2), token, gson.toJson(request));
        AppLog.d(TAG, "registration answered " + answer.status);
        if (!answer.isOk()) {
            // Example: a 403 reports 403, while an unreachable cloud (-1) or a 3xx reports -1.
            final int code = answer.status >= 400 ? answer.status : -1;
            handler.post(() -> listener.onSetupError(zone, code));
            return;
        }
        // Reached only after a 2xx answer, so a refused registration leaves the speaker's
        // encryption as it was.
        controller.setEncryption(device);
        AlexaConnectedSpeakerResponse response = gson.fromJson(answer.body, AlexaConnectedSpeakerResponse.class);
        // An empty body makes Gson return null, which is reported as the skill not being enabled.
        final boolean skillEnabled = response != null && response.isSkillEnabled();
        handler.post(() -> listener.onSetupFinished(zone, skillEnabled));
    }
}
