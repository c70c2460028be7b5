package com.solrovia.playfi.alexa.connectedspeaker.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The Alexa cloud's answer to a connected-speaker registration, read from JSON: for each speaker
 * registered, the cloud's record of it (its thing) and the certificate it connects with.
 */
public class AlexaConnectedSpeakerResponse {

    private List<Device> devices;
    private boolean skillEnabled;

    public List<Device> getDevices() {
        return devices != null ? devices : new ArrayList<Device>();
    }

    /** @return whether the user has the speakers' skill enabled in the Alexa app */
    public boolean isSkillEnabled() {
        return skillEnabled;
    }

    public static class Device {

        private Object thing;
        private Object cert;

        public Object getThing() {
            return thing;
        }

        public Object getCert() {
            return cert;
        }
    }
}
