package com.solrovia.playfi.alexa.connectedspeaker.data;

/**
 * The body of a connected-speaker registration with the Alexa cloud, sent as JSON: the signed-in
 * user's access token and what the cloud needs to know of the speaker.
 */
public class AlexaConnectedSpeakerRequest {

    private final String accessToken;
    private final String deviceId;
    private final String friendlyName;
    private final String description;
    private final String modelName;
    private final String firmwareVersion;
    private final String manufacturer;
    private final String deviceType;

    public AlexaConnectedSpeakerRequest(String accessToken, String deviceId, String friendlyName, String description,
                                        String modelName, String firmwareVersion, String manufacturer, String deviceType) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.description = description;
        this.modelName = modelName;
        this.firmwareVersion = firmwareVersion;
        this.manufacturer = manufacturer;
        this.deviceType = deviceType;
    }
}
