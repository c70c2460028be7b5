package com.solrovia.playfi.alexacloud.connectedspeaker.setup;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * What a connected-speaker setup reports, on the main thread. The zone is the one the speaker was
 * put in for the setup; the listener releases it.
 */
public interface ConnectedSpeakerSetupListener {

    /** The speaker was lost during the setup. */
    void onCommunicationLost(Zone zone);

    /** The cloud refused the registration with the code (an HTTP status), or -1 for another failure. */
    void onSetupError(Zone zone, int errorCode);

    /** The speaker is registered; registered tells whether the user's skill is enabled. */
    void onSetupFinished(Zone zone, boolean registered);
}
