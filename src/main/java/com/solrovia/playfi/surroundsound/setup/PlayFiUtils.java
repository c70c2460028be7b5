package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Which speakers may take a place in a surround set: a speaker of the older generation is not
 * powerful enough for it.
 */
final class PlayFiUtils {

    private PlayFiUtils() {
    }

    static boolean isUnsupportedSurroundDevice(PlayFiDevice2 device) {
        return ApplicationSingleton.isOlderGeneration(device);
    }
}
