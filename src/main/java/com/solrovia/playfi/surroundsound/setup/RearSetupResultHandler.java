package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SpeakerType;

/**
 * The speaker-slot screen of a surround setup: told which speaker the user picked for a slot, and
 * at which distance.
 */
public interface RearSetupResultHandler {

    void onRearSpeakerSelected(SpeakerType speakerType, PlayFiDevice2 device, String distance);
}
